/*
 * Script command sys_skin returns the id of the skin set on the current page's style sheet as a
 * string variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_skin extends cCmd {
	
	public String getName() { return "sys_skin"; }
	public String getDescription() { return "get current skin id"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String skin = context.getPage().getStyleSheet().getSkin().getId();
		// A skin whose id is null yields cVariant.NULL instead of a string variant.
		return (skin == null) ? cVariant.NULL : new cVariant(skin);
	}
	
}
