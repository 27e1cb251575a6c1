/*
 * Script command that returns a random integer from a lower bound v1 and an upper bound v2. The
 * span v2-v1+1 is passed to cRnd.rnd, and v1 is added to what it returns.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.cRnd;

public class math_rnd extends cCmd
{

	@Override
	public String getName()
	{	return "math_rnd";}

	@Override
	public int getResultType()
	{	return 4;}


	@Override
	public String getDescription()
	{	return "return rnd( from, to )";}

	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs rv=new cArgDefs();

		rv.setResultAnyNumber();

		rv.add(cArgDef.newArgInt("v1"));
		rv.add(cArgDef.newArgInt("v2"));

		// The definition accepts extra arguments, but exec reads only the first two.
		rv.setUnlimArgCount(true);


		return rv;
	}

	@Override
	public cVariant exec(cScriptContext context) throws Throwable
	{
		int v1=getIntArg(context, 0);
		int v2=getIntArg(context, 1);
		// Example: v1=3, v2=5 passes a span of 3 and adds 3 to the random result.
		return new cVariant( v1+ cRnd.rnd(v2-v1+1) );
	}

}
