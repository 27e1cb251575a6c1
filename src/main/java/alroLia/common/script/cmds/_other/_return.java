/*
 * Implements the script command "return". The optional argument becomes the context result, and
 * do_return ends the current script, while "exit" uses do_exit to stop all callers too.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class _return extends cCmd {
	@Override
	public String getName() {
		return "return";
	}
	@Override
	public String getDescription() {
		return "terminate current script execution and return specified result value";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.add(cArgDef.newArgAnyValueOptional("result"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		cVariant result=null;
		// Omitting the argument yields cVariant.NULL as the result.
		if (getCmdArgs().count()>0){
			result=getCmdArgs().get(0);
		}else{
			result=cVariant.NULL;
		}
		// The value is stored through unref, so a reference argument leaves its current value, not
		// the reference, in the context result. Setting it before do_return keeps the value in
		// place when control unwinds.
		context.getResult().set(result.unref(context));
		context.do_return();
		return result;
	}
}
