/*
 * Implements the script command named "int". It converts its single argument with cVariant.getInt
 * and wraps the result in a new variant.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class to_int extends cCmd{
	@Override
	public String getName() {
		return "int";
	}
	@Override
	public int getResultType() {
		// This result type code is fixed and does not depend on the argument.
		return 4;
	}
	@Override
	public String getDescription() {
		return "convert value to integer type";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.setResultInt();
		argDefs.add(cArgDef.newArgAnyValue("value"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
        // The argument is read straight from getCmdArgs, so the conversion rules for text or
        // object values are those of cVariant.getInt.
        int value=getCmdArgs().get(0).getInt(context);
		return new cVariant(value);
	}
}
