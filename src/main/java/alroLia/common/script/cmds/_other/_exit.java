/*
 * Implements the script command "exit". It stores an optional result value in the context and then
 * ends the whole script run, including every caller on the call stack. The "return" command uses
 * do_return instead.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class _exit extends cCmd{
	@Override
	public String getName() {
		return "exit";
	}
	@Override
	public String getDescription() {
		return "terminate script execution (all call stack) and return specified result value";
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
		// With no argument, the stored result is cVariant.NULL.
		if (getCmdArgs().count()>0){
			result=getCmdArgs().get(0);
		}else{
			result=cVariant.NULL;
		}
		// The result is dereferenced before it is stored, and it is stored before do_exit is
		// called. Whatever reads the context result after termination therefore sees a value
		// rather than a reference. The command itself returns the raw argument.
		context.getResult().set(result.unref(context));
		context.do_exit();
		return result;
	}
}
