/*
 * Script command for prefix increment: it fetches the argument variant, stores its value plus one
 * and returns that new value. The long path runs when the argument set's numeric type is 8 and the
 * int path otherwise. A stopped context returns cVariant.NULL before the store.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_inc_l extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_inc_l";
	}
	
	@Override	
	public boolean isConstArguments()
	{
		return false;
	}
	
	@Override
	public boolean isUnaryLeftOp()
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
		return "return ++v";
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
			// The new value is computed once and used both for setLong and for the result, so 7
			// becomes 8 and 8 is returned.
			long a1r = v.getLong( ctx ) + 1;
			v.setLong( ctx, a1r );
			r = new cVariant( a1r );
		}
		else
		{
			// int addition wraps, so Integer.MAX_VALUE incremented stores and returns
			// Integer.MIN_VALUE.
			int a1r = v.getInt( ctx ) + 1;
			v.setInt( ctx, a1r );
			r = new cVariant( a1r );
		}
		
		return r;
	}
}
