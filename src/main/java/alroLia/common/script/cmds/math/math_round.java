/*
 * Script command that rounds a number given as a string to a number of decimal places and returns
 * a string. The arithmetic is done by utils.math_round, and the description's examples show that a
 * larger precision pads with zeros.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.utils;

public class math_round extends cCmdSymplifyConst
{

	@Override
	public String getName()
	{	return "math_round";}

	@Override
	public int getResultType()
	{	return 16;}


	@Override
	public String	getDescription()
	{	return "round value. [EX.] math_round(\"12.56\")=\"13\"; math_round(\"12.56\",\"1\")=\"12.6\"; math_round(\"12.56\",\"4\")=\"12.5600\";";}

	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultString();
		rv.add(cArgDef.newArgString("v"));
		rv.add(cArgDef.newArgString("precision"));

		return rv;
	}



	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		String value=getStringArg(context, 0);
		// Precision is read as an int with 0 as the fallback, so the one-argument form rounds to a
		// whole number, as in the description's first example.
		int precision=getIntArg(context, 1, 0);
		if ( (context!=null) && (!context.isRunning()) ) return cVariant.NULL;

		// A negative precision is reported through context.error.
		if (precision<0)
			context.error("["+getName()+"] negative arument @precision = "+precision);

		return new cVariant( utils.math_round(value, precision) );
	}

}
