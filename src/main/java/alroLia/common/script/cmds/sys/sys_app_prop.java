/*
 * Script command sys_app_prop takes one string argument, the property name. It asks the view's
 * platform for the application property with that name and returns the value as a string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_app_prop extends cCmd {
			
	public String getName() { return "sys_app_prop"; }
	public String getDescription() { return "get application dependent property. App-Data, Ref-Key, ... "; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("prop_name")); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String name = getStringArg(context,0);
		String value = context.getView().getPlatform().getAppProperty(name);		
		// A property the platform does not know comes back as cVariant.NULL rather than as a
		// variant wrapping null.
		return (value == null) ? cVariant.NULL : new cVariant(value);
	}
	
}
