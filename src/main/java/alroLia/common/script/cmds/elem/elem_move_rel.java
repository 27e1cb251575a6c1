/*
 * Shifts elements by relative offsets, in batches. Arguments come in groups of four: element, dx,
 * dy and time. The elements come straight from element arguments, with no id lookup. Each moveRel
 * starts under the view's render lock, and when cAnimConfig._bMoveAnimation is on the command
 * polls until every move is done or the script is stopped.
 */
package alroLia.common.script.cmds.elem;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.objs.IElem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class elem_move_rel extends cCmd {
	@Override
	public String getName() {return "elem_move_rel";}
	@Override
	public String getDescription() {return "move element from current postion to specified relative position";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("elem"));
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
		// The group count uses integer division, so leftover arguments are ignored; for example, 9
		// arguments give 2 groups.
		int groups=getCmdArgs().count()/4;
		IElem move_elems[]=new IElem[groups];
		int dx[]=new int[groups];
		int dy[]=new int[groups];
		int anim_time[]=new int[groups];
		
		//read main args
		int argIndex=0;
		for(int aa=0;aa<groups;aa++) {
		  // A null element leaves its slot null, and both the move and the wait skip null slots.
		  move_elems[aa]=getElemArg(con,argIndex++,false,false);
		  dx[aa]=getIntArg(con,argIndex++);
		  dy[aa]=getIntArg(con,argIndex++);
		  anim_time[aa]=getIntArg(con,argIndex++);
		}//for
		
		// This check comes after all arguments are read, so a stopped script starts no moves.
		if (con.isStopped()) return cVariant.NULL;

		Object renderSyncObject=con.getView().getRenderSyncObject();
		// All moveRel calls start inside one lock on the render sync object.
		synchronized(renderSyncObject) {
			IElem elem;
			for(int aa=0;aa<groups;aa++) {			 
			 elem=move_elems[aa];if(elem!=null) elem.moveRel(dx[aa],dy[aa],anim_time[aa]);//start anim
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
