/*
 * Script command sys_device takes no arguments and returns the device info string from the view's
 * platform getInfo call.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_device extends cCmd {
	
	public String getName() { return "sys_device"; }
	public String getDescription() { return "get client device info"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String info = context.getView().getPlatform().getInfo();
		// A null info string is mapped to the shared cVariant.NULL instead of being wrapped in a
		// new variant.
		return (info == null) ? cVariant.NULL : new cVariant(info);
	}
	
}
