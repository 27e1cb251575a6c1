/*
 * Script operator + that sums two or more numeric arguments. The command's result type, taken from
 * the arguments' numeric type, picks either a long or an int running sum. Arguments are read in
 * order, and the sum starts from 0.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_add extends cCmdSymplifyConst {
    @Override
    public String getName() {
        return "math_add";
    }

    @Override
    public boolean isBinaryOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "+";
    }

    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return a1 + a2 + ...";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultAnyNumber();
        result.add(cArgDef.newArgAnyNumber("a1"));
        result.add(cArgDef.newArgAnyNumber("a2"));
        result.setUnlimArgCount(true);
        return result;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        int count = getCmdArgs().count();
        // When the result type is 8 every argument is read with getLong and added to a long;
        // otherwise each is read with getInt into an int.
        if (getResultType() == 8) {
            long result = 0;
            for (int i = 0; i < count; i++)
                result+= getVariantArg(sc, i, false, false).getLong(sc);
            return new cVariant(result);
        } else {
            // Int addition wraps on overflow, e.g. 2147483647 + 1 gives -2147483648; the long
            // branch wraps the same way at its own limits.
            int result = 0;
            for (int i = 0; i < count; i++)
                result += getVariantArg(sc, i, false, false).getInt(sc);
            return new cVariant(result);
        }
    }
}
