/*
 * Script command that measures a string with utils.str_len and returns the length as an integer
 * variant. Going by its description, "abc" gives 3.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_len extends cCmdSymplifyConst {
    public String getName() {
        return "str_len";
    }

    public int getResultType() {
        return 4;
    }

    public String getDescription() {
        return "str_len(\"abc\") RETURN 3";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultInt();
        defs.add(cArgDef.newArgString("text"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        // The single text argument is evaluated before the running check.
        String text = getStringArg(context, 0);
        cVariant result;
        // A stopped script yields NULL, which keeps it distinct from a length of 0.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            // The length is wrapped as an integer variant.
            int i = utils.str_len(text);
            result = new cVariant(i);
        }
        return result;
    }

}
