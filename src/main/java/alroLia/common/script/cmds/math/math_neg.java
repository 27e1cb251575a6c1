/*
 * Script command that negates one numeric argument and is registered as the unary prefix operator
 * "-". Its declared result type follows the numeric type of its argument, and exec picks long or
 * int negation from the runtime value.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_neg extends cCmdSymplifyConst{


	@Override
	public String getName()
	{	return "math_neg";}

	@Override
	public boolean isUnaryLeftOp()
	{	return true;}


	@Override
	public String getOpSign()
	{	return "-";}


	@Override
	public int getResultType()
	{	return getCmdArgs().getNumericType();}


	@Override
	public String	getDescription()
	{	return "return -v";}

	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultAnyNumber();

		rv.add(cArgDef.newArgAnyNumber("v"));

		return rv;
	}




	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		cVariant v=getVariantArg(context, 0, false, false);
		// The stop check comes after the argument is evaluated, so a script halted during that
		// evaluation yields NULL instead of a value.
		if ( (context!=null) && (!context.isRunning()) ) return cVariant.NULL;


		// Java negation wraps on overflow, so Integer.MIN_VALUE and Long.MIN_VALUE come back
		// unchanged.
		if (v.isLong())
			return new cVariant(-v.getLong(context) );
		else
			return new cVariant(-v.getInt(context) );

	}

}
