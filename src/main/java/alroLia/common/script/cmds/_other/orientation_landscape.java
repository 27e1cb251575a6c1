/*
 * Implements "orientation_landscape", which takes no arguments and switches the display to
 * landscape through the context's view.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class orientation_landscape extends cCmd {
	@Override
	public String getName() {
		return "orientation_landscape";
	}
	@Override
	public String getDescription() {
		return "set display oriantation to lanscape";
	}
	@Override
	public cVariant exec(cScriptContext context) {
		// The context and its view must be non-null, since exec uses them without a check; the
		// result is always NULL.
		context.getView().oriantationLandscape();
		return cVariant.NULL;
	}
}
