/*
 * Script command sys_height declares an integer result and returns the view's screen height
 * wrapped in a variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_height extends cCmd {
	
	public String getName() { return "sys_height"; }
	public String getDescription() { return "get screen height"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultInt(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		// Nothing is cached; the view is asked for the height again at each execution.
		return new cVariant(context.getView().getScreenHeight());
	}
	
}
