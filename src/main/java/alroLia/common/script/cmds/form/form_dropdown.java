/*
 * Script command that asks the view to show a form as a dropdown of an item at the given width and
 * height. Both the item and the form may be passed as objects or as id strings resolved through
 * the view.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class form_dropdown extends cCmd {

	public String getName() {
		return "form_dropdown";
	}

	public String getDescription() {
		return "dropdown form of some item";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgObj("item"));
		args.add(cArgDef.newArgObj("form"));
		args.add(cArgDef.newArgInt("w"));
		args.add(cArgDef.newArgInt("h"));
		args.add(cArgDef.newArgIntOptional("animation"));
		return args;
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable {

		IView view = context.getView();

		// The item object is tried first; otherwise the argument is read as an item id and looked
		// up, leaving item null if nothing matches.
		cItem item = getItemArg(context, 0, true, true);
		if (item==null){
			String item_id = this.getStringArg(context, 0, null);
			if (item_id!=null)
				item = view.findItem(context, item_id, null);
		}
		// The form is resolved the same way from the second argument.
		cForm form = getFormArg(context, 1, true, true);
		if (form == null) {
			String form_id = this.getStringArg(context, 1, null);
			if (form_id != null)
				form = view.findForm(context, form_id);
		}

		int w = this.getIntArg(context, 2);
		int h = this.getIntArg(context, 3);
		// Animation is optional and defaults to 0.
		int anim = this.getIntArg(context, 4, 0);

		// A missing form gives NULL without calling the view, and a stopped context also gives
		// NULL; the item may still be null when passed to formDropdown.
		return context != null && !context.isRunning() ? cVariant.NULL : (form != null && view.formDropdown(context, item, form, w, h, anim)) ? cVariant.TRUE : cVariant.NULL;

	}

}
