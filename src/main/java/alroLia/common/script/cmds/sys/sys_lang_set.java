/*
 * Script command sys_lang_set takes one string and stores it as the view's language through
 * setLang, the setter paired with the getLang read by sys_lang. It returns cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_lang_set extends cCmd {

	public String getName() { return "sys_lang_set"; }
	public String getDescription() { return "set current language"; }
	/**
	 * Unlike sys_lang, no result type is declared here; only the single lang argument is defined.
	 */
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("lang")); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String lang = getStringArg(context,0);
		context.getView().setLang(lang);
		return cVariant.NULL;
	}
	
}
