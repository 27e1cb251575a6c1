/*
 * Script operator <= that compares two numeric arguments and returns an int 1 when the first is
 * less than or equal to the second and 0 otherwise. The arguments' numeric type chooses whether
 * both are read as long or as int, and the comparison is done at that width. A context that stops
 * running while the arguments are read gets cVariant.NULL.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_cmp_le extends cCmdSymplifyConst {
    @Override
    public String getName() {
        return "math_cmp_le";
    }

    @Override
    public boolean isBinaryOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "<=";
    }

    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public String getDescription() {
        return "return v1 <= v2 ? 1 : 0";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultInt();
        result.add(cArgDef.newArgAnyNumber("v1"));
        result.add(cArgDef.newArgAnyNumber("v2"));
        return result;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        // When the arguments' numeric type is 8 both are read with getLongArg; otherwise both are
        // read with getIntArg.
        if (getCmdArgs().getNumericType() == 8) {
            long v1 = getLongArg(sc, 0);
            long v2 = getLongArg(sc, 1);
            if (sc != null && !sc.isRunning())
                return cVariant.NULL;
            // The inverse test v1 > v2 gives 0, so equal values still give 1, e.g. 3 and 3 give 1,
            // while 4 and 3 give 0.
            int result = v1 > v2 ? 0 : 1;
            return new cVariant(result);
        } else {
            int v1 = getIntArg(sc, 0);
            int v2 = getIntArg(sc, 1);
            if (sc != null && !sc.isRunning())
                return cVariant.NULL;
            int result = v1 > v2 ? 0 : 1;
            return new cVariant(result);
        }
    }
}
