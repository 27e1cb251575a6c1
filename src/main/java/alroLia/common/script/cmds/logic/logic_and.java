/*
 * Script operator && that reduces two or more integer arguments to 1 when every one is nonzero and
 * 0 otherwise. Arguments are read from left to right.
 */
package alroLia.common.script.cmds.logic;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class logic_and extends cCmd {
    @Override
    public String getName() {
        return "logic_and";
    }

    @Override
    public boolean isBinaryOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "&&";
    }

    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return (a1 AND a2 AND ...); // 0 - false, 1 - true (IF argument != 0 THEN argument is TURE)";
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
        // Each argument is turned into 0 or 1 before it is combined, so 2 and 4 give 1 rather than
        // the bitwise 2 & 4 = 0.
        int result = (args.get(0).getInt(sc) != 0) ? 1 : 0;
        for (int i = 1; i < count; i++) {
            // Short-circuit: once the result is 0 the remaining arguments are never read, e.g. 3,
            // 0, 9 reads 3 and 0 and then stops with 0.
            if (result == 0)
                break;
            result = result & ((args.get(i).getInt(sc) != 0) ? 1 : 0);
        }
        return new cVariant(result == 0 ? 0 : 1);
    }
}
