/*
 * Script command sys_que_new creates a script queue under the given id by calling the view's
 * queNew with that id and the current script context.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_que_new extends cCmd {
		
	public String getName() { return "sys_que_new"; }
	public String getDescription() { return "create script que"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("que_id")); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String que_id = getStringArg(context,0);
		context.getView().queNew(que_id, context);
		// Always returns cVariant.TRUE, so any failure can only surface as a thrown exception.
		return cVariant.TRUE;
	}
	
}
