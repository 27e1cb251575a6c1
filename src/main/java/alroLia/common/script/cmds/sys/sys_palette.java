/*
 * Script command sys_palette returns the id of the active palette in the current page's style
 * sheet.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_palette extends cCmd {
							
	public String getName() { return "sys_palette"; }
	public String getDescription() { return "get current palette id"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		String palette = context.getPage().getStyleSheet().getPalettes().getActive().getId();
		// It reads through the page rather than the view, and an active palette with a null id
		// yields cVariant.NULL.
		return (palette == null) ? cVariant.NULL : new cVariant(palette);
	}
	
}
