/*
 * Script command with no arguments that calls IView.inputRestore on the current view and returns
 * cVariant.NULL. Its description says it brings the input window back after the input menu.
 */
package alroLia.common.script.cmds.input;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class input_restore extends cCmd {

	@Override
	public String getName() {		
		return "input_restore";
	}

	@Override
	public String getDescription() {
		return "restore input window (after input menu)";
	}

	@Override
	public cVariant exec(cScriptContext sc) throws Throwable {
		IView view = sc.getView();
		view.inputRestore();
		return cVariant.NULL;
	}

}
