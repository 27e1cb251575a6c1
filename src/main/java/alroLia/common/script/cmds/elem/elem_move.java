/*
 * Moves elements to absolute positions, in batches. Arguments come in groups of five: object,
 * element id, target x, target y and time. All elements are resolved first, and their moves start
 * together under the view's render lock. When cAnimConfig._bMoveAnimation is on, the command then
 * blocks until each move has finished or the script is stopped.
 */
package alroLia.common.script.cmds.elem;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.objs.IElem;
import alroLia.common.objs.objs.cElems;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class elem_move extends cCmd {
	@Override
	public String getName() {return "elem_move";}
	@Override
	public String getDescription() {return "move element from current postion to specified position";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("obj_move"));
		args.add(cArgDef.newArgInt("elem_move_id"));
		args.add(cArgDef.newArgObj("x"));
		args.add(cArgDef.newArgInt("y"));
		args.add(cArgDef.newArgInt("time"));
		
		args.setUnlimArgCount(true);
		return args;
	}//argdefs
	
	@Override
	public int getResultType() {return 24;}
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		// The group count uses integer division, so a trailing partial group is ignored; for
		// example, 7 arguments give 1 group.
		int groups=getCmdArgs().count()/5;
		IElem move_elems[]=new IElem[groups];
		int end_x[]=new int[groups];
		int end_y[]=new int[groups];
		int anim_time[]=new int[groups];
		
		//read main args
		int argIndex=0;
		for(int aa=0;aa<groups;aa++) {
		  cElems elems=getObjArg(con,argIndex++,false,false).getElems();
		  // If findById returns null for this id, the slot stays null and both the move and the
		  // wait skip it.
		  move_elems[aa]=elems.findById(getIntArg(con,argIndex++));
		  end_x[aa]=getIntArg(con,argIndex++);
		  end_y[aa]=getIntArg(con,argIndex++);
		  anim_time[aa]=getIntArg(con,argIndex++);
		}//for
		
		// This check comes after all arguments are read, so a stopped script starts no moves.
		if (con.isStopped()) return cVariant.NULL;

		Object renderSyncObject=con.getView().getRenderSyncObject();
		// All moves start inside one lock on the render sync object.
		synchronized(renderSyncObject) {
			IElem elem;
			for(int aa=0;aa<groups;aa++) {			 
			 elem=move_elems[aa];if(elem!=null) elem.move(end_x[aa],end_y[aa],anim_time[aa]);//start anim
			}//for
		}//sync
		
		// With move animation off, the command returns right after starting the moves. Otherwise
		// it polls every 20 ms until each group has no element, has completed its move, or belongs
		// to an invisible object.
		if(cAnimConfig._bMoveAnimation) {//wait for move complete
		  int movingCount;
		  while(!con.isStopped()) {
		    movingCount=groups;
			for(int aa=0;aa<groups;aa++) {
			  IElem elem=move_elems[aa];
			  if(elem==null) movingCount--;
			  else if(elem.isMoveCompleted()) movingCount--;//move not started or finished
			  else if(elem.getObj().isInvisible()) movingCount--;
			}//for
			if(movingCount==0) break;
		    Thread.sleep(20L);
		  }//while
		}//if	  
		return cVariant.TRUE;
	}//exec
}//class
