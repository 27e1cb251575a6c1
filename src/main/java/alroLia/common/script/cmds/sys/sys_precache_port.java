/*
 * Script command registered as precache_port asks the view to precache a named port. It passes the
 * script context's application name together with the port name.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_precache_port extends cCmd {
		
	public String getName() { return "precache_port"; }
	public String getDescription() { return "query server to precache port resources in application context"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); 
									defs.add(cArgDef.newArgString("portname")); 
									defs.setResultString(); 
									return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String portname = getStringArg(context,0);
		// The view's boolean result becomes cVariant.TRUE when precachePort returns true and
		// cVariant.NULL when it returns false.
		if(context.getView().precachePort(context.getAppName(), portname)) return cVariant.TRUE; else return cVariant.NULL;
	}
	
}
