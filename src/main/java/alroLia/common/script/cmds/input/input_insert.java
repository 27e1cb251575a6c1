/*
 * Script command that passes one string argument to IView.inputInsert, for the view to insert into
 * the open input window at its current position. It returns cVariant.NULL whatever the view does.
 */
package alroLia.common.script.cmds.input;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class input_insert extends cCmd {

	@Override
	public String getName() {		
		return "input_insert";
	}

	@Override
	public String getDescription() {
		return "insert value at current positions in input window";
	}

	@Override
	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.add(cArgDef.newArgString("value"));
		return result;
	}
	
	@Override
	public cVariant exec(cScriptContext sc) throws Throwable {
		String value = getStringArg(sc, 0);
		IView view = sc.getView();
		// Unlike input, this runs without first checking whether the script is still running.
		view.inputInsert(value);
		return cVariant.NULL;
	}
}
