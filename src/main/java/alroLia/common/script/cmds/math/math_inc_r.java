/*
 * Script command for postfix increment: it fetches the argument variant, stores its value plus one
 * and returns the value from before the store. The width follows the argument set's numeric type,
 * long for 8 and int otherwise. A stopped context ends the call with cVariant.NULL without storing
 * anything.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_inc_r extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_inc_r";
	}
	
	@Override	
	public boolean isConstArguments()
	{
		return false;
	}
	
	@Override
	public boolean isUnaryRightOp()
	{
		return true;
	}
	
	@Override public String getOpSign()
	{
		return "++";
	}
	
	@Override
	public int getResultType()
	{
		return getCmdArgs().getNumericType();
	};
	
	@Override
	public String getDescription()
	{
		return "return v++";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultAnyNumber();
		defs.add( cArgDef.newArgAnyNumber("v") );
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		int resultType = getResultType();
		cVariant r, v;
		
		v = getVariantArg( ctx, 0, false, false );
		
		if( ctx != null && ctx.isRunning() == false )
			return cVariant.NULL;
		
		if( resultType == 8 )
		{
			// Keeping the original value in a1r and adding only inside setLong gives postfix
			// behaviour: v at 7 becomes 8 while 7 is returned.
			long a1r = v.getLong( ctx );
			v.setLong( ctx, a1r + 1 );
			r = new cVariant( a1r );
		}
		else
		{
			// In int mode Integer.MAX_VALUE is returned while the stored value wraps to
			// Integer.MIN_VALUE.
			int a1r = v.getInt( ctx );
			v.setInt( ctx, a1r + 1 );
			r = new cVariant( a1r );
		}
		
		return r;
	}
}
