/*
 * Script command that lets a script edit a value in the view's input window and returns the edited
 * text as a string. exec reads its arguments by position, in the order getArgDefs declares them,
 * and opens the window with IView.input. Only if that call returns true does it take the text from
 * IView.inputWait.
 */
package alroLia.common.script.cmds.input;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class input extends cCmd {

	public String getName() {
		return "input";
	}

	public String getDescription() {
		return "return value edited in standart input window. value_type := phone, email, decmial, hyperlink, numeric, password, url, plain, readonly";
	}

	/**
	 * Argument positions here must match the indices used in exec. The last two are optional, and
	 * exec reads them with a null default.
	 */
	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.add(cArgDef.newArgString("value"));
		result.add(cArgDef.newArgString("value_type"));
		result.add(cArgDef.newArgString("max_char_count"));
		result.add(cArgDef.newArgString("caption_name"));
		result.add(cArgDef.newArgString("caption_info"));
		result.add(cArgDef.newArgString("caption_ok"));
		result.add(cArgDef.newArgString("caption_cancel"));
		result.add(cArgDef.newArgStringOptional("caption_memu"));
		result.add(cArgDef.newArgStringOptional("memu_form_id"));
		result.setResultString();
		return result;
	}

	public int getResultType() {
		return 16;
	}

	public cVariant exec(cScriptContext sc) throws Throwable {
		String value = getStringArg(sc, 0);
		String value_type = getStringArg(sc, 1);
		int max_char_count = getIntArg(sc, 2);
		String caption_name = getStringArg(sc, 3);
		String caption_info = getStringArg(sc, 4);
		String caption_ok = getStringArg(sc, 5);
		String caption_cancel = getStringArg(sc, 6);
		String caption_menu = getStringArg(sc, 7, null);
		String menu_form_id = getStringArg(sc, 8, null);

		// A script that is no longer running gets cVariant.NULL before the view is touched.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;

		cVariant result = cVariant.NULL;
		IView view = sc.getView();
		// A false from input, or a null from inputWait, leaves result as cVariant.NULL.
		if (view.input(sc, value, max_char_count, value_type, caption_name, caption_info, caption_ok, caption_cancel, caption_menu, menu_form_id) == true) {
			value = view.inputWait();
			if (value != null) {
				result = new cVariant(value);
			}
		}
		return result;
	}
}
