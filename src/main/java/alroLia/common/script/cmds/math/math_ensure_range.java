/*
 * Script command that clamps v into the range from min to max and returns the clamped value. All
 * three arguments are read as long when the numeric type is 8 and as int otherwise. None is
 * written back, and a stopped context yields cVariant.NULL before any comparison.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_ensure_range extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_ensure_range";
	}
	
	@Override
	public int getResultType()
	{
		return getCmdArgs().getNumericType();
	};
	
	@Override
	public String getDescription()
	{
		return "return v < min ? min : v > max ? max : v";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultAnyNumber();
		defs.add( cArgDef.newArgAnyNumber("v") );
		defs.add( cArgDef.newArgAnyNumber("min") );
		defs.add( cArgDef.newArgAnyNumber("max") );
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		cVariant v, min, max, r;
		int resultType = getResultType();
		
		v = getVariantArg( ctx, 0, false, false );
		min = getVariantArg( ctx, 1, false, false );
		max = getVariantArg( ctx, 2, false, false );
		
		if( ctx != null && ctx.isRunning() == false )
			return cVariant.NULL;
		
		if( resultType == 8 )
		{
			long vl = v.getLong(ctx);
			long minl = min.getLong(ctx);
			long maxl = max.getLong(ctx);
			
			// The lower bound is tested first, so with min=0, max=10 the value 15 returns 10 and
			// -3 returns 0. When min exceeds max, v below min returns min and any other v returns
			// max.
			r = new cVariant( vl < minl ? minl : vl > maxl ? maxl : vl );
		}
		else
		{
			int vi = v.getInt(ctx);
			int mini = min.getInt(ctx);
			int maxi = max.getInt(ctx);
			
			r = new cVariant( vi < mini ? mini : vi > maxi ? maxi : vi );
		}
		
		return r;
	}
}
