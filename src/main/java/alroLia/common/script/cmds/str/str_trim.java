/*
 * Script command that strips the surrounding whitespace from a text with utils.str_trim and
 * returns a string variant. Going by its description, "  abc " gives "abc".
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_trim extends cCmdSymplifyConst {
    public String getName() {
        return "str_trim";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_trim(\"  abc \") RETURN \"abc\"";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        // The text is evaluated before the running check, even if the result is then dropped.
        String text = getStringArg(context, 0);
        cVariant result;
        // When the script has stopped running, the text is not trimmed and NULL is returned.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_trim(text);
            result = new cVariant(str);
        }
        return result;
    }

}
