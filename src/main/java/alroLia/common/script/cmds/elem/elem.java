/*
 * Looks up one element of a script object by its integer id. It reads the object and id arguments
 * and returns the NULL variant if the script was stopped; otherwise it hands the lookup result to
 * cElem.toVariant.
 */
package alroLia.common.script.cmds.elem;

import alroLia.common.objs.objs.IElem;
import alroLia.common.objs.objs.cElem;
import alroLia.common.objs.objs.cElems;
import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class elem extends cCmd {
	@Override
	public String getName() {return "elem";}
	@Override
	public String getDescription() {return "return element of object by id";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("obj"));
		args.add(cArgDef.newArgInt("id"));
		return args;
	}//argdefs
	
	@Override
	public int getResultType() {return 24;}
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		cObj obj=getObjArg(con,0,false,false);	
		int elemId=getIntArg(con,1);
		
		if (con.isStopped()) return cVariant.NULL;
		
		cElems elems=obj.getElems();		
		// The element is null when the object has no element list or when findById finds nothing
		// for the id; both cases go to cElem.toVariant the same way.
		IElem elem=elems != null?elems.findById(elemId):null;
		
		return cElem.toVariant(elem);
	}//exec
}//class
