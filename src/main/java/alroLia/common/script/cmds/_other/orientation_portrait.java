/*
 * Implements "orientation_portrait", which takes no arguments and switches the display to portrait
 * through the context's view.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class orientation_portrait extends cCmd {
	@Override
	public String getName() {
		return "orientation_portrait";
	}
	@Override
	public String getDescription() {
		return "set display oriantation to portrait";
	}
	@Override
	public cVariant exec(cScriptContext context) {
		// The context and its view must be non-null, as there is no check here; the command always
		// returns NULL.
		context.getView().oriantationPortrait();
		return cVariant.NULL;
	}
	
}
