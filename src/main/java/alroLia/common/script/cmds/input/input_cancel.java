/*
 * Script command with no arguments that tells the current view to cancel and close its input
 * window through IView.inputCancel, then returns cVariant.NULL.
 */
package alroLia.common.script.cmds.input;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class input_cancel extends cCmd {

	@Override
	public String getName() {		
		return "input_cancel";
	}

	@Override
	public String getDescription() {
		return "cancel and close input window";
	}

	@Override
	public cVariant exec(cScriptContext sc) throws Throwable {
		IView view = sc.getView();
		view.inputCancel();
		return cVariant.NULL;
	}

}
