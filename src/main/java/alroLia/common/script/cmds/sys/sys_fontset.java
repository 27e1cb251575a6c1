/*
 * Script command sys_fontset returns the id of the fontset currently selected in the font pool of
 * the current page's style sheet.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_fontset extends cCmd {
						
	public String getName() { return "sys_fontset"; }
	public String getDescription() { return "get current fontset id"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String fontset = context.getPage().getStyleSheet().getFontPool().fontset().getId();
		// A fontset whose id is null yields cVariant.NULL instead of a string variant.
		return (fontset == null) ? cVariant.NULL : new cVariant(fontset);
	}
	
}
