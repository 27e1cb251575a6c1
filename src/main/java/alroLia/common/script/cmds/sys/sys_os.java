/*
 * Script command sys_os returns the platform's OS name as a string variant, or cVariant.NULL if
 * the platform reports none.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_os extends cCmd {
	
	public String getName() { return "sys_os"; }
	public String getDescription() { return "get system name. Example: j2me, android"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		// The name is passed through exactly as getOsName yields it, without checking or
		// normalizing it here.
		String name = context.getView().getPlatform().getOsName();		
		return (name == null) ? cVariant.NULL : new cVariant(name);
	}
	
}
