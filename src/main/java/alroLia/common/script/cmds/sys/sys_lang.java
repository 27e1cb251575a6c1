/*
 * Script command sys_lang returns the view's current language as a string variant, or
 * cVariant.NULL when the view reports none.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_lang extends cCmd {
	
	public String getName() { return "sys_lang"; }
	public String getDescription() { return "get current language"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context)  {
		// The language comes from the view, while sys_locale reads the platform's locale, so the
		// two values come from separate sources.
		String lang = context.getView().getLang();
		return (lang == null) ? cVariant.NULL : new cVariant(lang);
	}
	
}
