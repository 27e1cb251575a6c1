/*
 * Script command that cuts a piece out of a text, using utils.str_mid, from a start position for a
 * given length. It returns the piece as a string variant.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_mid extends cCmdSymplifyConst {
    public String getName() {
        return "str_mid";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_mid(\"abcdefghij\", \"6\", \"3\") RETURN \"ghi\"";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text"));
        defs.add(cArgDef.newArgString("pos"));
        defs.add(cArgDef.newArgString("length"));
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        String text = getStringArg(context, 0);
        // pos and length are declared as strings but are converted to ints. In the description's
        // example, pos 6 and length 3 on "abcdefghij" give "ghi", which points to a zero-based
        // start: index 6 is 'g'.
        int pos = getIntArg(context, 1);
        int length = getIntArg(context, 2);
        cVariant result;
        // All three arguments are evaluated first. A stopped script then gets NULL instead of the
        // piece.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_mid(text, pos, length);
            result = new cVariant(str);
        }
        return result;
    }

}
