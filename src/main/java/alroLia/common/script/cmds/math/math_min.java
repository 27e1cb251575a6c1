/*
 * Script command that returns the smallest of its numeric arguments, declared as v1 and v2
 * followed by any number of further values. Math.min is folded across them in argument order,
 * using long values when the numeric type is 8 and int values otherwise, and no argument is
 * modified.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_min extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_min";
	}
	
	@Override
	public int getResultType()
	{
		return getCmdArgs().getNumericType();
	};
	
	@Override
	public String getDescription()
	{
		return "return min( v1, v2, ... )";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultAnyNumber();
		defs.add( cArgDef.newArgAnyNumber("v1") );
		defs.add( cArgDef.newArgAnyNumber("v2") );
		defs.setUnlimArgCount(true);
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		cVariant r;
		// count is taken from the whole argument list, so every extra value past v1 and v2 joins
		// the fold.
		int count = getCmdArgs().count();
		
		if( getResultType() == 8 )
		{
			// The running minimum starts from argument 0 and the loop begins at index 1; the
			// values 3, 9, -2 give -2.
			long min = getVariantArg(ctx,0,false,false).getLong(ctx);
			for( int i = 1; i < count; i++ )
				min = Math.min( min, getVariantArg(ctx,i,false,false).getLong(ctx) );
			
			r = new cVariant(min);
		}
		else
		{
			int min = getVariantArg(ctx,0,false,false).getInt(ctx);
			for( int i = 1; i < count; i++ )
				min = Math.min( min, getVariantArg(ctx,i,false,false).getInt(ctx) );
			
			r = new cVariant(min);
		}
		
		return r;
	}
}
