/*
 * Implements "var", which declares a local variable. It builds a new variant with the given id and
 * optional initial value and appends it to the running script's local variable list.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class var_local extends cCmd{
	@Override
	public String getName() {
		return "var";
	}
	@Override
	public String getDescription() {
		return "make local variable of variant type";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.setResultInt();
		argDefs.add(cArgDef.newArgString("var_id"));
		argDefs.add(cArgDef.newArgVariantOptional("value"));
		return argDefs;
	}
	@Override
	public boolean canSimplify() {
		return true;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		String id=getStringArg(context ,0);
		// The optional value argument is passed to setValue as it is.
		cVariant v=getVariantArg(context ,1,true,true);
		cVariant lv=new cVariant();
		// Type 0 is set before the id and value, the same order var_page uses.
		lv.setType(0);
		lv.setId(id);
		lv.setValue(context, v);
		// append local var:
		context.getScript().getLocalVars().appendVariant(lv);
		return null;
	}
}
