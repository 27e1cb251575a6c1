/*
 * Script command that calls focus on the object passed as its only argument and returns TRUE. A
 * stopped script returns NULL and skips the call.
 */
package alroLia.common.script.cmds.obj;

import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class obj_focus extends cCmd
{

	@Override
	public String getName()
	{	return "obj_focus";}


	@Override
	public String	getDescription()
	{	return "focus object";}


	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultObj();
		rv.add(cArgDef.newArgObj("obj"));

		return rv;
	}


	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		cObj obj=getObjArg(context, 0, false, false);
		// The stop check runs after the argument is evaluated, so focus is not invoked for a
		// script that was halted meanwhile.
		if (context.isStopped())
			return cVariant.NULL;

		obj.focus();

		return cVariant.TRUE;
	}

}
