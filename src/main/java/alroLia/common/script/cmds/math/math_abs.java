/*
 * Script command that returns the absolute value of one numeric argument. It uses long arithmetic
 * when the argument reports isLong and int arithmetic otherwise, and its result type copies the
 * argument's.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_abs extends cCmdSymplifyConst {
    @Override
    public String getName() {
        return "math_abs";
    }

    @Override
    public String getDescription() {
        return "return v < 0 ? -v : v";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultAnyNumber();
        result.add(cArgDef.newArgAnyNumber("v"));
        return result;
    }

    @Override
    public int getResultType() {
        return getCmdArgs().get(0).getResultType();
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        cVariant v = getVariantArg(sc, 0, false, false);
        // A context that is no longer running after the argument is read gets cVariant.NULL
        // instead of a value.
        if (sc != null && !sc.isRunning())
            return cVariant.NULL;
        // Math.abs leaves the most negative value unchanged, so -2147483648 in the int branch, or
        // Long.MIN_VALUE in the long branch, is returned as the same negative number.
        if (v.isLong() )
            return new cVariant( Math.abs(v.getLong(sc)));
        else
            return new cVariant( Math.abs(v.getInt(sc)));
    }
}
