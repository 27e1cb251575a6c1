/*
 * Script command sys_client_url takes no arguments and returns the client URL reported by the
 * view's platform as a string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_client_url extends cCmd {
	
	public String getName() { return "sys_client_url"; }
	public String getDescription() { return "get last client version url"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String clientUrl = context.getView().getPlatform().getClientUrl();
		// The platform is asked again on every execution, so the result reflects its value at call
		// time.
		return new cVariant(clientUrl); 
	}
	
}
