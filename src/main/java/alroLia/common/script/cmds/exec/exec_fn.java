/*
 * Script command that looks up a named script function through the view and runs it with the
 * remaining arguments, either inline or handed to the view's queue when the function carries a
 * thread or queue flag. A child context is built from the caller's context, the found script and
 * the extracted arguments. Inline runs return the function's result, while queued runs return NULL
 * at once.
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

public class exec_fn extends cCmd {
    @Override
    public String getName() {
        return "exec_fn";
    }

    @Override
    public String getDescription() {
        return "exec script with/without argument(s) in the obj_same thread";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultVariant();
        args.add(cArgDef.newArgString("script_id"));
        // The function name is the only declared argument; any number of extra arguments may
        // follow and are passed through to the function.
        args.setUnlimArgCount(true);
        return args;
    }

    @Override
    public int getResultType() {
        return 0;
    }

    @Override
    public boolean canSimplify() {
        // Reports that this command cannot be simplified, since its result depends on what the
        // named function does at run time.
        return false;
    }

    /**
     * Checked before execution: at least one argument is required, and the first must produce text
     * because it names the function.
     */
    public String findArgsError() {
        if (this.getCmdArgs().count() < 1)
            return "wrong argument count, must be defined fn_name";
        if (!this.getCmdArgs().get(0).isResultText())
            return "wrong first argument count, it must be a function name";
        return null;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        cVariant result;
        String fn = this.getStringArg(context, 0);
        if (context == null || context.isRunning()) {
            IView view = context.getView();
            cScript script = view.findFunction(context, fn);
            if (script != null) {
                // Arguments from index 1 onward become the function's parameters, because index 0
                // is the name itself; for exec_fn("f", 5, "a") the function receives [5, "a"].
                cVariants args = this.getCmdArgs().extractArgs(context, 1);
                cScriptContext ctx = new cScriptContext(context, script, args);
                // Functions flagged for a thread or queue are not run here; the view receives the
                // prepared context and the caller gets NULL instead of the function's result.
                if (script.hasThreadFlag() || script.hasQueFlag()) {
                    view.queryExecScript(ctx);
                    result = cVariant.NULL;
                } else {
                    // Runs the function synchronously, converts its result with unref against the
                    // caller's context, then calls end_return on the caller's context once the
                    // call has completed.
                    result = script.exec(ctx).unref(context);
                    context.end_return();
                }

            } else {
                // An unknown function name raises a script exception through the context, and the
                // command itself yields NULL.
                context.do_exception("not found script " + fn);
                result = cVariant.NULL;
            }
        } else {
            result = cVariant.NULL;
        }
        return result;
    }

}
