/*
 * Script command sys_input_unlock releases input by calling inputUnlock on the view, while
 * sys_input_lock sets its flag on the script object instead. It returns cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_input_unlock extends cCmd {

	public String getName() { return "sys_input_unlock"; }
	public String getDescription() { return "ublock any input after call sys_input_lock"; }
	public cVariant exec(cScriptContext context) throws Throwable {
		context.getView().inputUnlock();
		return cVariant.NULL;
	}
	
}
