/*
 * Script command that closes a popup, either the form given as an object or id string or, with no
 * argument, whichever popup the view picks for a null form.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class close_popup extends cCmd {

	public String getName() {
		return "close_popup";
	}

	public String getDescription() {
		return "close specified or top popup";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgObj("form"));
		return args;
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable {

		// A form object is tried first; if there is none, the argument is read as a form id and
		// looked up, raising a script exception when no such form exists.
		cForm form = getFormArg(context, 0, true, false);
		if (form == null) {
			String form_id = getStringArg(context, 0, null);
			if (form_id!=null) {
				form = context.getView().findForm(context, form_id);
				if (form==null) {
					context.do_exception( "null form");
				}
			} 
		}

		// With no argument, form stays null, and that null is passed to the view as is.
		context.getView().closePopup( form );
		return cVariant.NULL;

	}

}
