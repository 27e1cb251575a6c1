/*
 * Implements "var_page". It creates a variable in the current page's variable set the first time
 * an id is seen, and returns that page variable on every call.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class var_page extends cCmd{
	@Override
	public String getName() {
		return "var_page";
	}
	@Override
	public String getDescription() {
		return "make page variable of variant type";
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
		return false;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		String id=getStringArg(context ,0);
		cVariant v=getVariantArg(context ,1,true,true);
		cVariant lv=context.getPage().getVars().findById(id);
		// The value argument is used only when the id is new. A later var_page with the same id
		// keeps the existing value; for example, var_page(n, 1) followed by var_page(n, 2) leaves
		// n at 1.
		if (lv==null){
			lv=new cVariant();
			lv.setType(0);
			lv.setId(id);
			lv.setValue(context, v);
			context.getPage().getVars().put(lv);
		}
		// Returns the stored page variable itself, whether new or found, whereas var returns null.
		return lv;
	}
}
