/*
 * Script command that returns the last count characters of a text, using utils.str_right. Going by
 * its description, "abcdef" with count 2 gives "ef".
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_right extends cCmdSymplifyConst {
    public String getName() {
        return "str_right";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_right(\"abcdef\", \"2\") RETURN \"ef\"";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text"));
        defs.add(cArgDef.newArgString("count"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        String text = getStringArg(context, 0);
        // The count is declared as a string argument but is converted to an int by getIntArg, so a
        // value such as "2" works.
        int count = getIntArg(context, 1);
        cVariant result;
        // Both arguments are already evaluated at this point. A stopped script gets NULL instead
        // of the tail.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_right(text, count);
            result = new cVariant(str);
        }
        return result;
    }

}
