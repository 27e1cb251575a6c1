/*
 * Script command sys_client_version_last takes no arguments and returns the platform's
 * getClientVersionLast value as a string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_client_version_last extends cCmd {
	
	public String getName() { return "sys_client_version_last"; }
	public String getDescription() { return "get last client version"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String version = context.getView().getPlatform().getClientVersionLast();
		// The value is fetched from the platform each time the command runs, so nothing here
		// caches it.
		return new cVariant(version); 
	}
	
}
