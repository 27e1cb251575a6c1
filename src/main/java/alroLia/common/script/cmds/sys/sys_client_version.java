/*
 * Script command sys_client_version takes no arguments and returns the current client version from
 * the view's platform, wrapped as a string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_client_version extends cCmd {
			
	public String getName() { return "sys_client_version"; }
	public String getDescription() { return "get current client version"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String version = context.getView().getPlatform().getClientVersion();
		// The version is read from the platform on each execution and is not cached.
		return new cVariant(version); 
	}
	
}
