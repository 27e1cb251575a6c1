/*
 * Script command that looks up an object by numeric id inside an item's object collection. It
 * returns the object wrapped in a cobjObj script value, or NULL when the object cannot be found.
 */
package alroLia.common.script.cmds.obj;

import alroLia.common.objs.cItem;
import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cObjs;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjObj;

public class obj extends cCmd
{

	@Override
	public String getName()
	{	return "obj";}


	@Override
	public String	getDescription()
	{	return "return item object by id";}


	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultObj();
		rv.add(cArgDef.newArgObj("item"));
		rv.add(cArgDef.newArgInt("obj_id"));

		return rv;
	}

	@Override
	public int getResultType()
	{	return 24;}


	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		cItem item=getItemArg(context, 0, false, false);
		int obj_id=getIntArg(context, 1);
		// A stopped script returns NULL before the item's objects are read.
		if (context.isStopped())
			return cVariant.NULL;


		cObjs objs=item.getObjs();
		// An item without an object collection is treated the same as an unknown id: both lead to
		// NULL below.
		cObj result=(objs!=null)? objs.findById(obj_id) :null;

		return (result==null)? cVariant.NULL : new cVariant( new cobjObj(result) );
	}

}
