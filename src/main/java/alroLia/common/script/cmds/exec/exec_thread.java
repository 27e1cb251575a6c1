/*
 * Script command that looks up a named function through the view and hands it to the view to run
 * on a separate thread, together with the remaining arguments. Unlike exec_fn, it never runs the
 * function inline. The result is whatever the view's thread-queueing call returns, wrapped in a
 * variant.
 */
package alroLia.common.script.cmds.exec;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class exec_thread extends cCmd {
	public String getName() {
		return "exec_thread";
	}

	public String getDescription() {
		return "exec script with/without argument(s) in the separate thread";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		// Declares a variant result and accepts any number of arguments after the function name,
		// all of which are forwarded.
		args.setResultVariant();
		args.add(cArgDef.newArgString("script_id"));
		args.setUnlimArgCount(true);
		return args;
	}

	public int getResultType() {
		return 0;
	}
	
	public boolean canSimplify() {
		return false;
	}

	/**
	 * Validation runs before execution: at least one argument is required, and the first must
	 * produce text because it is the function name.
	 */
	public String findArgsError(){
		if (this.getCmdArgs().count()<1)
			return "wrong argument count, must be defined fn_name";
		if (!this.getCmdArgs().get(0).isResultText())
			return "wrong first argument count, it must be a function name";
		return null;
	}

	public cVariant exec(cScriptContext context) throws Throwable {
		cVariant	result;
		String fn = getStringArg(context, 0);
		if (context == null || context.isRunning()) {
			IView view = context.getView();
			cScript m = view.findFunction(context, fn);
			if (m != null) {
				// Parameters start at index 1; for exec_thread("job", 1, 2) the function receives
				// [1, 2].
				cVariants args = this.getCmdArgs().extractArgs(context,1);
				cScriptContext ctx = new cScriptContext(context, m, args);
				// The caller does not wait for the function; it gets back the value returned by
				// queryExecThreadScript.
				result = new cVariant(view.queryExecThreadScript(ctx));
			} else {
				// The exception message is prefixed with the current call stack so the failing
				// call can be located.
				context.do_exception(context.getCallStack()+" unknown function " + fn);
				result = cVariant.NULL;
			}
		}else {
			result = cVariant.NULL;
		}
		return result;
	}

}
