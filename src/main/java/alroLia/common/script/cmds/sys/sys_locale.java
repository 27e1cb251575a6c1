/*
 * Script command sys_locale reads the locale string from the view's platform and returns it,
 * mapping a null locale to cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_locale extends cCmd {
		
	public String getName() { return "sys_locale"; }
	public String getDescription() { return "get current locale"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) {
		// This is the platform's locale, distinct from the language that the view keeps for
		// sys_lang and sys_lang_set.
		String locale = context.getView().getPlatform().getLocale();
		return (locale == null) ? cVariant.NULL : new cVariant(locale);
	}
	
}
