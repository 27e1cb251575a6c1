/*
 * Moves elements between the positions of two other elements, which may belong to different
 * objects. Arguments come in groups of four: element to move, source element, target element and
 * time. Each move starts inside one locked pass over the render sync object. When
 * cAnimConfig._bMoveAnimation is on, the command then waits until every move has completed or the
 * script is stopped.
 */
package alroLia.common.script.cmds.elem;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.objs.IElem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class elem_move_to extends cCmd {
	@Override
	public String getName() {return "elem_move_to";}
	@Override
	public String getDescription() {return "move element from postion of one element to position of other element. Elements can be derive from different obects.";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("elem_move"));
		args.add(cArgDef.newArgObj("elem_move_from"));
		args.add(cArgDef.newArgObj("elem_move_to"));
		args.add(cArgDef.newArgInt("move_time"));
		
		args.setUnlimArgCount(true);
		return args;
	}//argdefs
	
	@Override
	public int getResultType() {return 24;}
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		// The group count uses integer division, so leftover arguments are ignored; for example,
		// 10 arguments give 2 groups.
		int groups=getCmdArgs().count()/4;
		IElem move_elems[]=new IElem[groups];
		IElem elem_from[]=new IElem[groups];
		IElem elem_to[]=new IElem[groups];
		int anim_time[]=new int[groups];
		
		//read main args
		int argIndex=0;
		for(int aa=0;aa<groups;aa++) {
		  // Only the moving element is checked for null before move is called; the source and
		  // target elements are passed through as read.
		  move_elems[aa]=getElemArg(con,argIndex++,false,false);
		  elem_from[aa]=getElemArg(con,argIndex++,false,false);
		  elem_to[aa]=getElemArg(con,argIndex++,false,false);
		  anim_time[aa]=getIntArg(con,argIndex++);
		}//for
		
		// This check comes after all arguments are read, so a stopped script starts no moves.
		if (con.isStopped()) return cVariant.NULL;

		Object renderSyncObject=con.getView().getRenderSyncObject();
		// All moves start inside one lock on the render sync object.
		synchronized(renderSyncObject) {
			IElem elem;
			for(int aa=0;aa<groups;aa++) {			 
			 elem=move_elems[aa];if(elem!=null) elem.move(elem_from[aa],elem_to[aa],anim_time[aa]);//start anim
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
