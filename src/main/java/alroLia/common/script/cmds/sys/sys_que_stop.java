/*
 * Script command sys_que_stop stops the script queue with the given id by calling the view's
 * queStop with that id and the current script context.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_que_stop extends cCmd {
			
	public String getName() { return "sys_que_stop"; }
	public String getDescription() { return "stop script que"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("que_id")); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String que_id = getStringArg(context,0);
		context.getView().queStop(que_id, context);
		// Always returns cVariant.TRUE, so stopping can only report a problem by throwing an
		// exception.
		return cVariant.TRUE;
	}
	
}
