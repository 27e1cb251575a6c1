/*
 * Implements "que", which stores the given text id on the running script through setQueId.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class que extends cCmd{
	@Override
	public String getName() {
		return "que";
	}
	@Override
	public String getDescription() {
		return "set script que";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.setResultInt();
		argDefs.add(cArgDef.newArgString("que_id"));
		return argDefs;
	}
	@Override
	public boolean canSimplify() {
		return true;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		String queId=getStringArg(context ,0);
		// A null or empty id is ignored, so the script keeps the id it already had; for example,
		// que("") changes nothing.
		if (queId!=null && queId.length()>0){
			context.getScript().setQueId(queId);
		}
		return null;
	}
}
