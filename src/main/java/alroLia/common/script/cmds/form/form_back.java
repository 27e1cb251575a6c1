/*
 * Script command that either steps back one form or, when given the word "module", asks the view
 * to close the whole module.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class form_back extends cCmd {

	public String getName() {
		return "form_back";
	}
	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
			args.add(cArgDef.newArgObj("context"));
		return args;
	}
	public String getDescription() {
		return "1) close current form and return to previous from stack. "
				+ "2) form_back('module') - call form_back() so many times as need to close all module forms";
	}

	public cVariant exec(cScriptContext context) throws Throwable {

	
		IView view = context.getView();
		
		// The argument is read as a string; only the exact, case-sensitive value "module" selects
		// the module path, and any other value, or none at all, steps back once.
		String mid = this.getStringArg(context, 0, null);
		
		if(mid!=null && mid.equals("module")){
			
			view.closeModule(context);
			
		}else{
			view.formBack( null);
		}

		// Always NULL, so the command reports neither success nor failure.
		return cVariant.NULL;

	}

}
