/*
 * Script command that compares two strings with utils.str_cmp_e. It returns the outcome as an
 * integer variant: 1 when they match and 0 otherwise.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_equals extends cCmdSymplifyConst {
    public String getName() {
        return "str_equals"; // NOI18N
    
    
    }

    public int getResultType() {
        return 4;
    }

    public String getDescription() {
        return "return text1.equals(text2) ? 1 : 0"; // NOI18N
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultInt();
        defs.add(cArgDef.newArgString("text1")); // NOI18N
        defs.add(cArgDef.newArgString("text2")); // NOI18N
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        // Both strings are evaluated before the running check, so argument evaluation happens even
        // when the result is then dropped.
        String text1 = getStringArg(context, 0);
        String text2 = getStringArg(context, 1);
        cVariant result;
        // A stopped script gets NULL rather than 0 or 1, so callers can tell an interrupted
        // comparison from a mismatch.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            // The boolean is mapped to 1 or 0 because the result is declared as an integer.
            int i = utils.str_cmp_e(text1, text2) ? 1 : 0;
            result = new cVariant(i);
        }
            
        return result;
    }

}
