/*
 * Implements "orientation_auto", which takes no arguments and asks the context's view to switch
 * the display to automatic orientation.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class orientation_auto extends cCmd {
	@Override
	public String getName() {
		return "orientation_auto";
	}
	@Override
	public String getDescription() {
		return "turn display oriantation automaticlly acording to sensor";
	}
	@Override
	public cVariant exec(cScriptContext context) {
		// The context and its view must be non-null, since they are used without a check; the
		// result is always NULL.
		context.getView().oriantationAuto();
		return cVariant.NULL;
	}
}
