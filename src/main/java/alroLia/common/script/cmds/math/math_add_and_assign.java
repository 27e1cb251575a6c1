/*
 * Script operator += that adds its second numeric argument to the first, stores the sum back into
 * the first and also returns it. The arguments' numeric type picks long or int arithmetic for both
 * the sum and the write.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_add_and_assign extends cCmdSymplifyConst {
    @Override
    public String getName() {
        return "math_add_and_assign";
    }

    @Override
    public boolean isAssignOp() {
        return true;
    }

    @Override
    public String getOpSign() {
        return "+=";
    }

    @Override
    public int getResultType() {
        return getCmdArgs().getNumericType();
    }

    @Override
    public String getDescription() {
        return "return a1 += a2";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultAnyNumber();
        // a1 is declared by reference because exec writes the sum back into it through setLong or
        // setInt; a2 is only read.
        result.add(cArgDef.newArgAnyNumberByRef("a1"));
        result.add(cArgDef.newArgAnyNumber("a2"));
        return result;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        int rt = getResultType();
        cVariant v1 = getVariantArg(sc, 0, false, false);
        cVariant v2 = getVariantArg(sc, 1, false, false);
        // Both arguments are read before this check, and a context that is no longer running gets
        // cVariant.NULL before any value is written back.
        if (sc != null && !sc.isRunning())
            return cVariant.NULL;
        // With result type 8 both values are read as long, e.g. a1 = 5 and a2 = 3 leave a1 holding
        // 8 and return 8; otherwise the same steps run on int values, which wrap on overflow.
        if (rt == 8) {
            long result = v1.getLong(sc) + v2.getLong(sc);
            v1.setLong(sc, result);
            return new cVariant(result);
        }
        int result = v1.getInt(sc);
        result += v2.getInt(sc);
        v1.setInt(sc, result);
        return new cVariant(result);
    }
}
