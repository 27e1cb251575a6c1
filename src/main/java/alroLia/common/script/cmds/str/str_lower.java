/*
 * Script command that lowercases a text with utils.str_lower and returns the result as a string
 * variant. Going by its description, "Hello" gives "hello".
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_lower extends cCmdSymplifyConst {
    public String getName() {
        return "str_lower";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_lower(\"Hello\") RETURN \"hello\"";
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
        // When the script has stopped running, no conversion is done and NULL is returned.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_lower(text);
            result = new cVariant(str);
        }
        return result;
    }

}
