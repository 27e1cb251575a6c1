/*
 * Script command that formats a whole number with a separator between digit groups, using
 * utils.str_num_fmt. Going by its description, 1500000 with '.' gives "1.500.000".
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.utils;

public class str_num_fmt extends cCmd {

    public String getName() {
        return "str_num_fmt"; // NOI18N
    
    
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_num_fmt(1500000, \'.\') RETURN \"1.500.000\""; // NOI18N
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("text")); // NOI18N
        defs.add(cArgDef.newArgStringOptional("sepSpace")); // NOI18N
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        long number;
        // Although the argument is declared as a string named text, its value is read as a long.
        // The number comes from whatever that argument evaluates to.
        number = getLongArg(context, 0);
        String sep;
        // Without the optional second argument, the group separator is a single space.
        sep = getStringArg(context, 1, " ");
        cVariant result;
        // A stopped script gets NULL instead of the formatted number.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String s = utils.str_num_fmt(number, sep);
            result = new cVariant(s);
        }
            
        return result;
    }

}
