/*
 * Script command that returns a form as a script object: the form with the given id, or, when the
 * id is omitted, whatever the view's findForm returns for a null id.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjForm;

public class form extends cCmd {

    @Override
    public String getName() {
        return "form";
    }

    @Override
    public String getDescription() {
        return "return specified form or current form (form_id is NULL)";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultObj();
        // The id is optional; when omitted, it is read as null below.
        args.add(cArgDef.newArgStringOptional("form_id"));
        return args;
    }

    @Override
    public int getResultType() {
        return 24;
    }

    @Override
    public cVariant exec(cScriptContext context) throws Throwable {

        String form_id = this.getStringArg(context, 0, null);
        cVariant result;
        // A context that exists but has stopped yields NULL without any lookup.
        if (context == null || context.isRunning()) {

            cForm form = context.getView().findForm(context, form_id);
            // The form is wrapped in a cobjForm so scripts receive it as an object; an unknown id
            // yields NULL rather than an error.
            result = form == null ? cVariant.NULL : new cVariant(new cobjForm(form));
        } else {
            result = cVariant.NULL;
        }
        return result;

    }

}
