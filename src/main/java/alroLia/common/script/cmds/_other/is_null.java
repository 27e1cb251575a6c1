/*
 * Implements "is_null". It returns cVariant.TRUE when its argument is missing or resolves to a
 * null value, and cVariant.NULL otherwise, so NULL stands for the 0 answer.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class is_null extends cCmd{
	@Override
	public String getName() {
		return "is_null";
	}
	@Override
	public String getDescription() {
		return "return 1 if value is null else return 0";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.add(cArgDef.newArgAnyValue("value"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		cVariant a1=getVariantArg(context ,0,false,true);
		cVariant vb;
        // Outside a running context the test is skipped and NULL is returned.
        if ((context!=null) && !context.isRunning()){
            vb=cVariant.NULL;
        }else if (a1==null){
			vb=cVariant.TRUE;
        }else{
        	// The argument is dereferenced first, so a variable or reference holding null counts
        	// as null; for example, a variable set to null gives TRUE.
        	a1=a1.unref(context);
        	if ((a1!=null)&&!a1.isNull()){
        		vb=cVariant.NULL;
        	}else{
            	vb=cVariant.TRUE;
        	}
        }
		return vb;
	}
}
