/*
 * Script command "sys_text" that looks up a text by id, with an optional language, through the
 * view and returns the found string as a variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_text extends cCmd {

    @Override
    public String getName() {
        return "sys_text";
    }

    @Override
    public String getDescription() {
        return "get localized text";
    }


    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgString("textId"));
        args.add(cArgDef.newArgStringOptional("lang"));
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        String id = getStringArg(ctx, 0);
        // When the script omits the second argument, null is passed as the language, so getText
        // receives only the id to go on.
        String lang = getStringArg(ctx, 1, null);
        String text = ctx.getView().getText(lang, id);
        // A lookup that yields null becomes the null variant instead of a string variant, so
        // scripts can test for an unknown id.
        if (text == null) {
            return cVariant.NULL;
        } else {
            return new cVariant(text);
        }
    }

}
