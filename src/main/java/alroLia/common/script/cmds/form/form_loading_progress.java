/*
 * Script command that sets the position, size, and back and fore style ids of a form's loading
 * progress indicator from seven script arguments.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class form_loading_progress extends cCmd {
	public String getName() {
		return "form_loading_progress";
	}

	public String getDescription() {
		return "customize loading progress for this form";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgObj("form"));
		args.add(cArgDef.newArgInt("x"));
		args.add(cArgDef.newArgInt("y"));
		args.add(cArgDef.newArgInt("w"));
		args.add(cArgDef.newArgInt("h"));

		args.add(cArgDef.newArgString("backStylyId"));
		args.add(cArgDef.newArgString("foreStylyId"));

		return args;
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		// Unlike the other form commands, this reads the form only as an object, with no fallback
		// to an id-string lookup.
		cForm form = getFormArg(context, 0, false, false);
		// x, y, w and h are the four integers after the form, in that order, and are passed on
		// unchanged.
		int x = getIntArg(context, 1);
		int y = getIntArg(context, 2);
		int w = getIntArg(context, 3);
		int h = getIntArg(context, 4);
		
		// Argument 5 is the back style and argument 6 the fore style, matching the parameter order
		// of setLoadingProgress.
		String backStyleId = getStringArg(context, 5);
		String foreStyleId = getStringArg(context, 6);

		form.setLoadingProgress(x, y, w, h, backStyleId, foreStyleId);
		// Always TRUE once setLoadingProgress returns.
		return cVariant.TRUE;
	}

}
