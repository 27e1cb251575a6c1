/*
 * Script command that tests whether v lies in the closed range from min to max, yielding the
 * integer 1 if it does and 0 if not. Arguments are read as long when the argument set's numeric
 * type is 8 and as int otherwise. Evaluation ends with cVariant.NULL if a supplied context has
 * stopped running after the arguments are fetched.
 */
package alroLia.common.script.cmds.math;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;

public class math_cmp_range extends cCmdSymplifyConst
{
	@Override
	public String getName()
	{
		return "math_cmp_range";
	}
	
	@Override
	public int getResultType()
	{
		return 4;
	};
	
	@Override
	public String getDescription()
	{
		return "return v < min ? 0 : v > max ? 0 : 1";
	}
	
	@Override
	public cArgDefs getArgDefs()
	{
		cArgDefs defs = new cArgDefs();
		
		defs.setResultInt();
		defs.add( cArgDef.newArgAnyNumber("v") );
		defs.add( cArgDef.newArgAnyNumber("min") );
		defs.add( cArgDef.newArgAnyNumber("max") );
		
		return defs;
	}
	
	@Override
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		boolean res;
		
		if( getCmdArgs().getNumericType() == 8 )
		{
			long v = getLongArg(ctx,0);
			long min = getLongArg(ctx,1);
			long max = getLongArg(ctx,2);
			
			if( ctx != null && ctx.isRunning() == false )
				return cVariant.NULL;
			
			// Both bounds are inclusive: v=5, min=5, max=9 gives true and v=10 gives false. If min
			// exceeds max, no v passes.
			res = v < min ? false : v > max ? false : true;
		}
		else
		{
			int v = getIntArg(ctx,0);
			int min = getIntArg(ctx,1);
			int max = getIntArg(ctx,2);
			
			if( ctx != null && ctx.isRunning() == false )
				return cVariant.NULL;
			
			res = v < min ? false : v > max ? false : true;
		}
		
		return new cVariant(res ? 1 : 0);
	}
	
}
