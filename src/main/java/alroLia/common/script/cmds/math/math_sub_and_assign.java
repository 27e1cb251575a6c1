/*
 * Script command for the "-=" assignment operator. It subtracts the second argument from the
 * first, writes the difference back into the first argument, which is declared by reference, and
 * also returns the difference as a new value.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_sub_and_assign extends cCmdSymplifyConst
{

	@Override
	public String getName()
	{	return "math_sub_and_assign";}

	@Override
	public boolean isAssignOp()
	{	return true;}


	@Override
	public String getOpSign()
	{	return "-=";}


	@Override
	public int getResultType()
	{	return getCmdArgs().getNumericType();}


	@Override
	public String	getDescription()
	{	return "return a1 -= a2";}

	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultAnyNumber();
		// The first argument is declared by reference so that exec can store the result into it
		// through setLong or setInt.
		rv.add(cArgDef.newArgAnyNumberByRef("a1"));
		rv.add(cArgDef.newArgAnyNumber("a2"));

		return rv;
	}



	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		int rtype=getResultType();
		cVariant v1=getVariantArg(context, 0, false, false);
		cVariant v2=getVariantArg(context, 1, false, false);

		if ( (context!=null) && (!context.isRunning()) ) return cVariant.NULL;

		// Example: a1=10, a2=3 stores 7 into a1 and returns 7. The long path is taken only when
		// the result type is 8; otherwise the subtraction and store use int.
		if (rtype==8)
		{
			long rv= v1.getLong(context) - v2.getLong(context) ;
			v1.setLong(context, rv );
			return new cVariant(rv);
		}
		else
		{
			int rv= v1.getInt(context) - v2.getInt(context) ;
			v1.setInt(context, rv);
			return new cVariant(rv);
		}
	}

}
