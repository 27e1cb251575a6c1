/*
 * Script command sys_client_version_min takes no arguments and returns the platform's
 * getClientVersionMin value as a string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_client_version_min extends cCmd {
		
		public String getName() { return "sys_client_version_min"; }
		public String getDescription() { return "get minimum supported client version"; }
		public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

		public cVariant exec(cScriptContext context) {
			String version = context.getView().getPlatform().getClientVersionMin();
			// The value is read from the platform at each execution, so the result reflects the
			// platform at that moment.
			return new cVariant(version); 
		}
}
