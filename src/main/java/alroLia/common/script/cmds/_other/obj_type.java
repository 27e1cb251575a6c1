/*
 * Implements "obj_type", which returns, as a string variant, the type reported by the argument's
 * script object through IScriptObj.getType.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.IScriptObj;

public class obj_type extends cCmd {
	@Override
	public String getName() {
		return "obj_type";
	}
	@Override
	public String getDescription() {
		return "return object type (form, container, item)";
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.add(cArgDef.newArgObj("obj"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		cVariant result=null;
		cVariant arg=getVariantArg(context ,0,false,false);
        // When the context exists but is not running, no object is inspected.
        if ((context!=null) && !context.isRunning()){
            result=cVariant.NULL;
        }else{
            // A missing argument, or one that yields no object, leaves result null. The later
            // check turns that into cVariant.NULL, so callers never receive a Java null.
            if (arg!=null){
                IScriptObj obj=arg.getObj(context);
                if (obj!=null){
                    result=new cVariant(obj.getType(context));
                }
            }
            if (result==null){
                result=cVariant.NULL;
            }
        }
		return result;
	}
}
