/*
 * Script compound-assignment "/=" command: it divides the first argument by the second, stores the
 * quotient into the first and also returns it. The width follows the numeric type, long for 8 and
 * int otherwise. A stopped context aborts with cVariant.NULL before anything is stored.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_div_and_assign extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_div_and_assign";
	}
	
	@Override
	public boolean isAssignOp()
	{
		return true;
	}
	
	@Override public String getOpSign()
	{
		return "/=";
	}
	
	@Override
	public int getResultType()
	{
		return getCmdArgs().getNumericType();
	};
	
	@Override
	public String getDescription()
	{
		return "return a1 /= a2; // if a2 == 0 then throw exception";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultAnyNumber();
		// a1 is declared with newArgAnyNumberByRef, matching the store back into it in exec; a2 is
		// only read.
		defs.add( cArgDef.newArgAnyNumberByRef("a1") );
		defs.add( cArgDef.newArgAnyNumber("a2") );
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		int resultType = getResultType();
		cVariant a1;
		cVariant r = cVariant.NULL;
		
		a1 = getVariantArg(ctx,0,false,false);
		cVariant a2 = getVariantArg(ctx,1,false,false);
		
		if( ctx != null && ctx.isRunning() == false )
			return cVariant.NULL;
		
		if( resultType == 8 )
		{
			// The division runs before setLong, so a zero divisor throws ArithmeticException and
			// leaves a1 unchanged; 9 /= 2 stores and returns 4.
			long a1r = a1.getLong( ctx ) / a2.getLong( ctx );
			a1.setLong( ctx, a1r );
			r = new cVariant( a1r );
		}
		else
		{
			int a1r = a1.getInt( ctx ) / a2.getInt( ctx );
			a1.setInt( ctx, a1r );
			r = new cVariant( a1r );
		}
		
		return r;
	}
}
