/*
 * Script command sys_skin_set takes a skin id and passes it, together with the current page, to
 * the view's changeSkin. It returns cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_skin_set extends cCmd {
	
	public String getName() { return "sys_skin_set"; }
	public String getDescription() { return "set current skin"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("id")); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String id = getStringArg(context,0);
		// sys_skin reads the skin id back from this same page's style sheet.
		context.getView().changeSkin(context.getPage(),id);
		return cVariant.NULL;
	}

}
