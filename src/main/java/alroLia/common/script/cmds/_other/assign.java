/*
 * Implements the "=" operator. findArgsError checks the operand pair, and exec copies the right
 * operand into the left one by choosing among object assignment, clearing, variable value copy and
 * string copy. The left argument is declared by reference so exec can write into it.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class assign extends cCmd{
	@Override
	public String getName() {
		return "assign";
	}
	@Override
	public boolean isAssignOp(){
		return true;
	}
	@Override
	public String getOpSign(){
		return "=";
	}
	@Override
	public String getDescription() {
		return "assign: a1 = a2";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.add(cArgDef.newArgVariantByRef("a1"));
		argDefs.add(cArgDef.newArgVariant("a2"));
		return argDefs;
	}
	@Override
	public int getResultType(){
	    // The result type is decided by the left operand alone; with no arguments it stays 0.
	    int result=0;
	    if (getCmdArgs().count()!=0){
	        cVariant v1=getCmdArgs().get(0);
	        if (v1.isResultObj()){
	            result=24;
	        }else if (v1.isResultText()){
	            result=16;
	        }
	    }
	    return result;
	}
	@Override
	public String findArgsError(){
	    String result=super.findArgsError();
	    if (result==null){
    	    // Both indexes are read only after the base check has passed, so the two declared
    	    // arguments are present here.
    	    cVariant a1=getCmdArgs().get(0);
    	    cVariant a2=getCmdArgs().get(1);
    	    // An object on the left accepts only an object-producing right side. Any other left
    	    // side must produce a variable, otherwise the left-argument message is returned.
    	    if (a1.isObj()){
    	        if (!a2.isResultObj()){
    	            result="invalid object assign '"+getOpSign()+"'";
    	        }
    	    }else if (!a1.isResultVar()){
    	            result="invalid left argument for assign '"+getOpSign()+"'";
    	    }
	    }
	    return result;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
	    cVariant a1=getVariantArg(context ,0,false,false);
	    cVariant a2=getVariantArg(context ,1,false,false);
	    cVariant result;
        // A null context still runs the assignment. A context that exists but is no longer running
        // skips it and yields NULL.
        if ((context==null) || context.isRunning()){
    		if (a1.isObj()){
    			// Object-to-object assignment is delegated to the left object's own assign, and
    			// the left operand itself becomes the result.
    			a1.getObj(context).assign(context ,a2.getObj(context));
    			result=a1;
    		}else if ((a2==null)||a2.isNull()){
    			a1.setNull(context);
    			result=cVariant.NULL;
    		}else{
    			// The right side is dereferenced before the null test is repeated, because a
    			// reference can point at a null value.
    			a2=a2.unref(context);
    			if (a2.isNull()){
    				a1.setNull(context);
    				result=cVariant.NULL;
    			}else{
    				boolean a1Var=a1.isVar();
    				boolean a2Obj=a2.isObj();
    				// Only a variable receiving an object keeps the object. Every other pair is
    				// copied through the string form of the right side, so a1 ends up holding the
    				// text of a2 and the result is a new string variant.
    				if (a1Var && a2Obj){
    					a1.getVar(context).setValue(context ,a2);
    					result=a1;
    				}else{
    					String s2=a2.getString(context);
    					a1.setString(context ,s2);
    					result=new cVariant(s2);
    				}
    			}
    		}
        }else{
            result=cVariant.NULL;
        }
		return result;
	}
}
