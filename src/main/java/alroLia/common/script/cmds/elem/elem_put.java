/*
 * Places an element into an object's element list under a given id and anchor id, or removes the
 * element with that id when the element argument is null. The id and anchor are set on the result
 * of cElem.makeCopy, not on the argument. The command returns that element's object, or NULL after
 * a removal.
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

public class elem_put extends cCmd {
	@Override
	public String getName() {return "elem_put";}
	@Override
	public String getDescription() {return "add / replace(if exists) / remove(if is null) element by specified id";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("obj"));
		args.add(cArgDef.newArgInt("id"));
		args.add(cArgDef.newArgInt("anchor_id"));
		args.add(cArgDef.newArgObj("elem"));
		
		args.setResultObj();
		return args;
	}//argdefs
	
	@Override
	public int getResultType() {return 24;}
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		cObj obj=getObjArg(con,0,false,false);	
		int id=getIntArg(con,1);
		int anchorId=getIntArg(con,2);
		IElem elem=getElemArg(con,3,true,true);
		
		if (con.isStopped()) return cVariant.NULL;
		
		// Setting id and anchor on the makeCopy result leaves the element passed as argument
		// unchanged by this command.
		elem=(elem!=null)?cElem.makeCopy(elem):null;
		if(elem!=null) {
			elem.setId(id);
			elem.setAnchorId(anchorId);
		}//if
		
		
		cElems elems=obj.getElems();
		
		// ix is -1 when no element has this id and is passed to put as is. With a null element, an
		// existing entry is removed, and a missing one leaves the list unchanged.
		int ix=elems.indexById(id);
		if(elem==null) {if(ix!=-1) elems.remove(ix);}
		else {elems.put(ix,elem);}
		
		// A removal returns NULL; otherwise the result is the stored element's object from
		// getThisElemObj.
		return (elem==null)?cVariant.NULL:new cVariant(elem.getThisElemObj());
	}//exec
}//class
