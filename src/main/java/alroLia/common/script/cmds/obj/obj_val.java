/*
 * Script command that reads the value stored at an index of an object and returns it as a script
 * value. It returns NULL without reading when the script has been stopped.
 */
package alroLia.common.script.cmds.obj;

import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class obj_val extends cCmd
{

	@Override
	public String getName()
	{	return "obj_val";}


	@Override
	public String	getDescription()
	{	return "return object value by index";}


	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultObj();
		rv.add(cArgDef.newArgObj("obj"));
		rv.add(cArgDef.newArgInt("index"));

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
		if (context.isStopped())
			return cVariant.NULL;

		// This command passes the index straight to getValue without checking it.
		return new cVariant( obj.getValue(index) );
	}

}
