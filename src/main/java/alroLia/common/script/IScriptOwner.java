/*
 * Callbacks through which a script queue or script thread reports errors to its owner, plus a
 * running check.
 */
package alroLia.common.script;

public interface IScriptOwner {
	public boolean isRunning();

	public void onScriptError(cScriptQue que, cScriptContext context, Throwable e);

	public void onThreadScriptError(cScriptThread thread, cScriptContext context, Throwable e);
}
