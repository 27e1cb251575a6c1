/*
 * Script command that replaces text in a string, using utils.str_replace, and returns the result
 * as a string variant. Going by its description, replacing "ulation" in "Population" with "corn"
 * gives "Popcorn".
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_replace extends cCmdSymplifyConst {
    public String getName() {
        return "str_replace";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_replace(\"Population\", \"ulation\", \"corn\", ) RETURN \"Popcorn\"";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text"));
        defs.add(cArgDef.newArgString("text_from"));
        defs.add(cArgDef.newArgString("text_to"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        // The text, the part to find and its replacement are evaluated in argument order, before
        // the running check.
        String text = getStringArg(context, 0);
        String from = getStringArg(context, 1);
        String to = getStringArg(context, 2);
        cVariant result;
        // When the script has stopped running, no replacement is made and NULL is returned.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_replace(text, from, to);
            result = new cVariant(str);
        }
        return result;
    }

}
