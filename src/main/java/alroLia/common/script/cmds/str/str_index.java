/*
 * Script command that finds where a substring occurs in a text, using utils.str_index, and returns
 * that position as an integer variant. Going by its description, "cd" in "abcdef" gives 2 and an
 * absent substring gives -1.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_index extends cCmdSymplifyConst {
    public String getName() {
        return "str_index";
    }

    public int getResultType() {
        return 4;
    }

    public String getDescription() {
        return "str_index(\"abcdef\", \"cd\") RETURN 2;   str_index(\"abcdef\", \"cdf\") RETURN -1;";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text"));
        defs.add(cArgDef.newArgString("sub"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        // Text and substring are both evaluated before the running check, in argument order.
        String text = getStringArg(context, 0);
        String sub = getStringArg(context, 1);
        cVariant result;
        // A stopped script yields NULL instead of a position, which keeps it distinct from -1.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            // The position is wrapped as an integer variant.
            int i = utils.str_index(text, sub);
            result = new cVariant(i);
        }
        return result;
    }

}
