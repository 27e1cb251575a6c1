/*
 * Script command that builds a string from a format and any number of further arguments. Every
 * argument is evaluated to a string and handed, with the context, to utils.str_format, which does
 * the substitution.
 */
package alroLia.common.script.cmds.str;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class str_format extends cCmdSymplifyConst {
    public String getName() {
        return "str_format";
    }

    public int getResultType() {
        return 16;
    }

    public String getDescription() {
        return "str_format(\"%1;+%2;=%3;%%\", \"n1\", \"n2\", \"r\") RETURN \"n1+n2=r%\"";
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.setResultString();
        defs.add(cArgDef.newArgString("format"));
        defs.add(cArgDef.newArgString("a1"));
        // Lifts the limit on argument count, so a1 is only the first of any number of values.
        defs.setUnlimArgCount(true);
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        String format = getStringArg(context, 0);
        // There is one slot per argument after the format. When only the format is given, the
        // array is empty.
        String args[] = new String[getCmdArgs().count() - 1];
        for (int i = 0; i < args.length; i++) {
            // Each argument's index is shifted by one past the format. An argument with no value
            // falls back to the empty string.
            args[i] = getStringArg(context, i + 1, "");
        }
        cVariant result;
        // When the script has stopped running, the formatter is not called and NULL is returned.
        if (context != null && !context.isRunning()) {
            result = cVariant.NULL;
        } else {
            String str = utils.str_format(format, args, context);
            result = new cVariant(str);
        }
        return result;
    }

}
