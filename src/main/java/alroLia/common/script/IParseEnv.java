/*
 * Gives a parser its page, form, debug console, script id and context, plus a function lookup and
 * a text preprocessing step.
 */
package alroLia.common.script;

import alroLia.common.objs.cForm;
import alroLia.common.objs.cPage;
import alroLia.common.utils.cDebugConsole;

public interface IParseEnv {
	public cPage getPage();

	public cForm getForm();

	public cDebugConsole getDebugConsole();

	public String getScriptId();

	public String getContext();

	public boolean existsFn(String fn);

	public String preprocess(String s);
}
