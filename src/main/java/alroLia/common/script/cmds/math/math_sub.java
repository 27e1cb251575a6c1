/*
 * Script command for the binary "-" operator: it subtracts the second numeric argument from the
 * first. It chooses long or int arithmetic from the result type, which comes from the numeric type
 * of its arguments.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_sub extends cCmdSymplifyConst
{

	@Override
	public String getName()
	{	return "math_sub";}

	@Override
	public boolean isBinaryOp()
	{	return true;}


	@Override
	public String getOpSign()
	{	return "-";}


	@Override
	public int getResultType()
	{	return getCmdArgs().getNumericType();}


	@Override
	public String	getDescription()
	{	return "return a1 - a2";}

	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultAnyNumber();
		rv.add(cArgDef.newArgAnyNumber("a1"));
		rv.add(cArgDef.newArgAnyNumber("a2"));

		return rv;
	}



	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		// The result type is fixed before the operands are read. Only the value 8 selects long
		// subtraction, and every other type subtracts the values as read by getInt.
		int rtype=getResultType();
		cVariant v1=getVariantArg(context, 0, false, false);
		cVariant v2=getVariantArg(context, 1, false, false);


		// Returns NULL when the script was stopped while the operands were evaluated, before any
		// arithmetic runs.
		if ( (context!=null) && (!context.isRunning()) ) return cVariant.NULL;

		if (rtype==8)
			return new cVariant( v1.getLong(context) - v2.getLong(context) );
		else
			return new cVariant( v1.getInt(context) - v2.getInt(context) );
	}

}
