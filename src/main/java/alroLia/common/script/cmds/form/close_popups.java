/*
 * Script command with no arguments that asks the view to close every popup form and always returns
 * NULL.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class close_popups extends cCmd {

	public String getName() {
		return "close_popups";
	}

	public String getDescription() {
		return "close all popup forms";
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable {

		context.getView().closePopups();
		return cVariant.NULL;

	}

}
