/*
 * Script command that asks the view to clear its form stack, optionally starting from a given form
 * id.
 */
package alroLia.common.script.cmds.form;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class form_clear_stack extends cCmd {

	public String getName() {
		return "form_clear_stack";
	}
	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		
		args.add(cArgDef.newArgString("from_form_id"));
		return args;
	}
	public String getDescription() {
		return "clear form stack except current form [ from form  with specified is of current application ]";
	}

	public cVariant exec(cScriptContext context) throws Throwable {

		// The id is read with a null default and passed straight to clearFormStack, so omitting it
		// hands null to the view; the command always returns NULL.
		context.getView().clearFormStack(this.getStringArg(context, 0, null));
		return cVariant.NULL;

	}

}
