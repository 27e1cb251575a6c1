/*
 * Script binary operator "/" that divides the first argument by the second and returns the
 * quotient without changing either argument. Both operands are fetched before the running-state
 * check. They are then divided as long when the numeric type is 8 and as int otherwise.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_div extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_div";
	}
	
	@Override
	public boolean isBinaryOp()
	{
		return true;
	}
	
	@Override public String getOpSign()
	{
		return "/";
	}
	
	@Override
	public int getResultType()
	{
		return getCmdArgs().getNumericType();
	};
	
	@Override
	public String getDescription()
	{
		return "return a1 / a2; // if a2 == 0 then throw exception";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultAnyNumber();
		defs.add( cArgDef.newArgAnyNumber("a1") );
		defs.add( cArgDef.newArgAnyNumber("a2") );
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		int resultType = getResultType();
		cVariant r, a1, a2;
		
		a1 = getVariantArg(ctx,0,false,false);
		a2 = getVariantArg(ctx,1,false,false);
		
		if( ctx != null && ctx.isRunning() == false )
			return cVariant.NULL;
		
		if( resultType == 8 )
		{
			long a1r = a1.getLong(ctx);
			long a2r = a2.getLong(ctx);
			
			// Java integer division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
			// throws ArithmeticException out of exec.
			r = new cVariant( a1r / a2r );
		}
		else
		{
			int a1r = a1.getInt(ctx);
			int a2r = a2.getInt(ctx);
			
			// In the int path, Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE instead of
			// throwing.
			r = new cVariant( a1r / a2r );
		}
		
		return r;
	}
}
