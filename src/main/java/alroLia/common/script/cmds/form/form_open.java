/*
 * Script command that opens a form as the main form, resolving it from an object or a form id and
 * passing animation, direction and tab-switch options to the view.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class form_open extends cCmd {

	public String getName() {
		return "form_open";
	}

	public String getDescription() {
		return "open main form that passed as first argument. "
				+ "if 1-st argument is string, then it interpreted as formId. "
				+ "tab_switch: 0-no action, 1-remove preve form from form stack.";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		// Declared as a variant so that either a form object or a form id string is accepted.
		args.add(cArgDef.newArgVariant("form"));
		args.add(cArgDef.newArgIntOptional("animation"));
		args.add(cArgDef.newArgIntOptional("x_direction"));
		args.add(cArgDef.newArgIntOptional("y_direction"));
		args.add(cArgDef.newArgIntOptional("tab_switch"));
		return args;
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable {

		IView view = context.getView();

		cForm form = getFormArg(context, 0, true, true);
		if (form == null) {
			String form_id = this.getStringArg(context, 0, null);
			if (form_id != null) {
				form = view.findForm(context, form_id);
				if (form == null) {
					// An id that names no form reports an error and returns NULL at once, before
					// the other arguments are read.
					context.error("not found form: " + form_id);
					return cVariant.NULL;
				}
			}
		}

		// Animation defaults to -1 when omitted, while both directions default to 0.
		int anim = this.getIntArg(context, 1, -1);
		int x_dir = this.getIntArg(context, 2, 0);
		int y_dir = this.getIntArg(context, 3, 0);

		// Any nonzero value turns tab_switch on: 1 or 5 give true, while 0 or an omitted argument
		// give false.
		boolean tab_switch = this.getIntArg(context, 4, 0) == 0 ? false : true;
		// TRUE only when a form was resolved, the context is not stopped and formOpen returns
		// true; a call with no usable form returns NULL.
		return context != null && !context.isRunning() ? cVariant.NULL : (form != null && view.formOpen(context, form, anim, x_dir, y_dir,tab_switch)) ? cVariant.TRUE : cVariant.NULL;

	}

}
