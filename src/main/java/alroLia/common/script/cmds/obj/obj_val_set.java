/*
 * Script command that stores an integer value at an index of an object and returns TRUE. All three
 * arguments are evaluated before the stop check, and a stopped script returns NULL without
 * writing.
 */
package alroLia.common.script.cmds.obj;

import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class obj_val_set extends cCmd
{

	@Override
	public String getName()
	{	return "obj_val_set";}


	@Override
	public String	getDescription()
	{	return "set object value by index";}


	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultObj();
		rv.add(cArgDef.newArgObj("obj"));
		rv.add(cArgDef.newArgInt("index"));
		rv.add(cArgDef.newArgInt("value"));

		return rv;
	}

	@Override
	public int getResultType()
	{	return 24;}


	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		cObj obj=getObjArg(context, 0, false, false);
		int index=getIntArg(context, 1);
		int value=getIntArg(context, 2);
		if (context.isStopped())
			return cVariant.NULL;

		// The index and value go to setValue exactly as read, with no range check in this command.
		// The TRUE result does not depend on what setValue does.
		obj.setValue(index, value);

		return cVariant.TRUE;
	}

}
