/*
 * Script prefix operator ! that returns 1 when its integer argument is 0 and 0 for any other
 * value.
 */
package alroLia.common.script.cmds.logic;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class logic_not extends cCmd {
    @Override
    public String getName() {
        return "logic_not";
    }

    @Override
    public boolean isUnaryLeftOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "!";
    }

    /**
     * The result type follows the arguments' numeric type, while exec always builds its value from
     * an int 0 or 1.
     */
    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return a1 == 0 ? 1 : 0; // NOT a1";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultAnyInteger();
        result.add(cArgDef.newArgAnyInteger("a1"));
        result.setUnlimArgCount(true);
        return result;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        cVariants args = getCmdArgs();
        // Only the first argument is read, so 0 gives 1 while 7 and -7 both give 0; the signature
        // allows more arguments, but exec does not read them.
        int result = args.get(0).getInt(sc) == 0 ? 1 : 0;
        return new cVariant(result);
    }
}
