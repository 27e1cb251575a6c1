/*
 * Script command that opens a form as a popup within a given rectangle, with optional animation
 * and direction. The form comes from an object or an id string. The rectangle defaults to origin
 * 0,0 and the platform's full width and height.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class form_popup extends cCmd {

    @Override
    public String getName() {
        return "form_popup";
    }

    @Override
    public String getDescription() {
        return "open popup form that passed as first argument. if 1-st argument is string, then it interpreted as formI.";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgObj("form"));
        args.add(cArgDef.newArgIntOptional("x"));
        args.add(cArgDef.newArgIntOptional("y"));
        args.add(cArgDef.newArgIntOptional("w"));
        args.add(cArgDef.newArgIntOptional("h"));

        args.add(cArgDef.newArgIntOptional("animation"));
        args.add(cArgDef.newArgIntOptional("x_direction"));
        args.add(cArgDef.newArgIntOptional("y_direction"));
        return args;
    }

    @Override
    public cVariant exec(cScriptContext context) throws Throwable {

        IView view = context.getView();

        // A form object is tried first, then the argument as a form id.
        cForm form = getFormArg(context, 0, true, true);
        if (form == null) {
            String form_id = this.getStringArg(context, 0, null);
            if (form_id != null) {
                form = view.findForm(context, form_id);
                if (form == null) {
                    // An unknown id reports an error and returns NULL before any geometry is read.
                    context.error("not found form: " + form_id);
                    return cVariant.NULL;
                }
            }
        }

        int x = this.getIntArg(context, 1, 0);
        int y = this.getIntArg(context, 2, 0);
        // Omitted width and height fall back to the platform size, so form_popup(f) spans the full
        // platform from 0,0, while form_popup(f, 10, 20) keeps the full size but moves the origin
        // to 10,20.
        int w = this.getIntArg(context, 3, view.getPlatform().getWidth());
        int h = this.getIntArg(context, 4, view.getPlatform().getHeight());

        // Animation and both directions default to 0.
        int anim = this.getIntArg(context, 5, 0);
        int x_dir = this.getIntArg(context, 6, 0);
        int y_dir = this.getIntArg(context, 7, 0);

        // NULL for a stopped context or when no form was resolved; otherwise TRUE or NULL
        // according to formPopup's return value.
        return context != null && !context.isRunning() ? cVariant.NULL : (form != null && view.formPopup(context, form, x, y, w, h, anim, x_dir, y_dir)) ? cVariant.TRUE : cVariant.NULL;

    }

}
