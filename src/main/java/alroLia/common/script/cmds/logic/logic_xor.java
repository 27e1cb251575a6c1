/*
 * Script command XOR that returns 1 when an odd number of its integer arguments are nonzero and 0
 * otherwise. It takes two or more arguments and reads every one of them.
 */
package alroLia.common.script.cmds.logic;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class logic_xor extends cCmd {
    @Override
    public String getName() {
        return "logic_xor";
    }

    @Override
    public String getOpSign() {
        return "XOR";
    }

    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return (a1 XOR a2 XOR ...); // 0 - false, 1 - true (IF argument != 0 THEN argument is TURE)";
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
        // Each argument is turned into 0 or 1 before the XOR, so 2 XOR 3 gives 0, not the bitwise
        // 2 ^ 3 = 1.
        int result = args.get(0).getInt(sc) != 0 ? 1 : 0;
        for (int i = 1; i < count; i++) {
            // Nothing is skipped, because every argument can flip the parity, e.g. 1, 0, 7 gives 1
            // ^ 0 = 1 and then 1 ^ 1 = 0, so the result is 0.
            result = result ^ (args.get(i).getInt(sc) != 0 ? 1 : 0);
        }
        return new cVariant(result);
    }
}
