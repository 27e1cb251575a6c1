/*
 * Script operator || that reduces two or more integer arguments to 1 when any one is nonzero and 0
 * when all are zero. Arguments are read from left to right, and reading stops at the first nonzero
 * one.
 */
package alroLia.common.script.cmds.logic;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class logic_or extends cCmd {
    @Override
    public String getName() {
        return "logic_or";
    }

    @Override
    public boolean isBinaryOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "||";
    }

    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return (a1 OR a2 OR ...); // 0 - false, 1 - true (IF argument != 0 THEN argument is TURE)";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultAnyInteger();
        result.add(cArgDef.newArgAnyInteger("a1"));
        result.add(cArgDef.newArgAnyInteger("a2"));
        result.setUnlimArgCount(true);
        return result;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        cVariants args = getCmdArgs();
        int count = args.count();
        // Each argument is turned into 0 or 1 first, so a value such as -3 counts as true and the
        // final result is never anything but 0 or 1.
        int result = (args.get(0).getInt(sc) != 0) ? 1 : 0;
        for (int i = 1; i < count; i++) {
            // Short-circuit: once the result is 1 the remaining arguments are not read, e.g. 0, 5,
            // 8 reads 0 and 5 and then stops with 1.
            if (result != 0)
                break;
            result = result | ((args.get(i).getInt(sc) != 0) ? 1 : 0);
        }
        return new cVariant(result == 0 ? 0 : 1);
    }
}
