/*
 * Implements "is_type", which answers whether a value matches a type name given as text, returning
 * cVariant.TRUE for a match and cVariant.NULL otherwise. The value is dereferenced first. The
 * lower-cased name is then checked against a fixed set of category names, and any other name is
 * compared with the object's own type string.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class is_type extends cCmd{
	@Override
	public String getName() {
		return "is_type";
	}
	@Override
	public String getDescription() {
		return "return 1 value of 'type' specified."
				+ " // "
			    +" int, long, real, numeric (int, long, real) "
			    +", string "
			    +", const (int, long, real, string) "
			    +", cmd, item, container, form, obj (item, container, form) "
				;
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.add(cArgDef.newArgObj("value"));
		argDefs.add(cArgDef.newArgAnyValue("type"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		cVariant val=getVariantArg(context ,0,false,true);
		// Lower-casing here lets "INT" and "int" match alike. A missing type argument becomes the
		// empty string, which matches no fixed name.
		String aType=this.getStringArg(context,1,"").toLowerCase();
		cVariant vb;
        if ((context!=null) && !context.isRunning()){
        	vb=cVariant.NULL;
        }else{
        	val=val.unref(context);
			// "null" is tested before the non-null guard because it is the only name that can
			// match a null value. Every other name given with a null value falls through to NULL.
			if (aType.equals("null")){
	        	if (!((val!=null)&&!val.isNull())){
		    		vb=cVariant.TRUE;
	        	}else{
	        		vb=cVariant.NULL;
	        	}
			}else if ((val!=null) && !val.isNull()){
				if (aType.equals("int")){
					if (val.isInt()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("long")){
					if (val.isLong()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("real")){
					if (val.isReal()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("numeric")){
					if (val.isNumeric()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("string")){
					if (val.isString()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("const")){
					if (val.isConst()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("cmd")){
					if (val.isCmd()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (aType.equals("obj")){
					if (val.isObj()){
			    		vb=cVariant.TRUE;
					}else{
			    		vb=cVariant.NULL;
					}
				}else if (val.isObj() && val.getObj(context).getType(context).toLowerCase().equals(aType)){
		    		vb=cVariant.TRUE;
				}else{
			    		vb=cVariant.NULL;
				}
			}else{
	    		vb=cVariant.NULL;
			}
        }
		return vb;
	}
}
