/*
 * Script command registered under the name file_create takes a filename and a content string. It
 * writes the content to the platform storage under that filename and returns cVariant.TRUE when
 * the save completes.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_file_create extends cCmd {
			
	public String getName() { return "file_create"; }
	public String getDescription() { return "create file in cache"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); 
								   defs.add(cArgDef.newArgString("filename"));
		                           defs.add(cArgDef.newArgString("content"));
		                           defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		try {
			String filename = getStringArg(context,0);
			String content = getStringArg(context,1);
			// The content is converted with String.getBytes(), so the platform's default charset
			// decides which bytes are stored.
			context.getView().getPlatform().getStorage().save(filename, content.getBytes());
			return cVariant.TRUE;
		} catch(Throwable t) {
			t.printStackTrace();
			return cVariant.NULL;
		}
	}
	


	
}
