/*
 * Script command registered as file_exists reports whether a named file can be found. It checks
 * the platform storage first and then the platform resources. It answers cVariant.TRUE when either
 * source has the file and cVariant.NULL when neither does.
 */
package alroLia.common.script.cmds.sys;

import client.IClientPlatform;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_file_exists extends cCmd {
		
		public String getName() { return "file_exists"; }
		public String getDescription() { return "return 1 if file exists (in cache or resources) else return 0"; }
		public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); 
									  defs.add(cArgDef.newArgString("filename"));
			                          defs.setResultString(); return defs; }

		public cVariant exec(cScriptContext context) throws Throwable {
			String filename = getStringArg(context,0);
			IClientPlatform platform = context.getView().getPlatform();
			if(platform.getStorage().exists(filename)) return cVariant.TRUE;
			// Resources are consulted only after storage reports no such file; any non-null load
			// result counts as present.
			if(platform.getResources().loadResourceFile(filename) != null) return cVariant.TRUE;
			return cVariant.NULL;
		}
		
}
