/*
 * Script command that abbreviates a large number with a suffix letter, using utils.str_num_short.
 * Going by its description, 1500000 with ',' and "KMB" gives "1,5M". The number, decimal
 * separator, group separator and suffix letters are evaluated in argument order. Each optional
 * argument has its own default.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.utils;

public class str_num_short extends cCmd {

    public String getName() {
        return "str_num_short"; // NOI18N
    
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_num_short(1500000, \',\', \'KMB\') return same value \"1,5M\""; // NOI18N
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgLong("text")); // NOI18N
        defs.add(cArgDef.newArgStringOptional("sepDecmial")); // NOI18N
        defs.add(cArgDef.newArgStringOptional("sepSpace")); // NOI18N
        defs.add(cArgDef.newArgStringOptional("symbols")); // NOI18N
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        long number;
        // The first argument is read as a long, matching its declaration with newArgLong.
        number = getLongArg(context, 0);
        String sepDecimal;
        // Without a second argument, the decimal separator is a comma.
        sepDecimal = getStringArg(context, 1, ",");
        String sepSpace;
        // Without a third argument, the group separator is a single space.
        sepSpace = getStringArg(context, 2, " ");
        String symbols;
        // The symbols default to "KMB".
        symbols = getStringArg(context, 3, "KMB");
        cVariant result;
        // All four values are evaluated before this check. A stopped script still gets NULL
        // instead of the shortened number.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String s = utils.str_num_short(number, sepDecimal, sepSpace, symbols);
            result = new cVariant(s);
        }
            
        return result;
    }

}
