/*
 * Hides, animates and then shows elements in batches, as a visual swap. Arguments come in groups
 * of five: object, id to hide, id to animate, animation time and id to show. Every group's element
 * references are resolved first. Then one locked pass hides the elements to hide and starts the
 * animated ones. The command polls until every animation ends, then a second locked pass hides the
 * animated elements and shows the final ones. When cAnimConfig._bAnimation is off, only the hide
 * and show steps run.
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

public class elem_flip extends cCmd {
	@Override
	public String getName() {return "elem_flip";}
	@Override
	public String getDescription() {return "add / replace(if exists) / remove(if is null) element by specified id";}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs args=new cArgDefs();
		args.setResultObj();
		args.add(cArgDef.newArgObj("obj"));
		args.add(cArgDef.newArgInt("hide_elem_id"));
		args.add(cArgDef.newArgInt("anim_elem_id"));
		args.add(cArgDef.newArgInt("anim_time"));
		args.add(cArgDef.newArgInt("show_elem_id"));
		args.setUnlimArgCount(true);
		return args;
	}//argdefs
	
	@Override
	public int getResultType() {return 24;}
	
	@Override
	public cVariant exec(cScriptContext con)throws Throwable {
		// Integer division sets the group count, so arguments past the last full group are
		// ignored; for example, 12 arguments give 2 groups and the last 2 are never read.
		int groups=getCmdArgs().count()/5;
		IElem hide_elems[]=new IElem[groups];
		int anim_times[]=new int[groups];
		IElem anim_elems[]=new IElem[groups];
		IElem show_elems[]=new IElem[groups];
		
		int argIndex=0;
		int maxAnimTime=0;
		for(int aa=0;aa<groups;aa++) {
			cElems elems=getObjArg(con,argIndex++,false,false).getElems();
			int hide_id=getIntArg(con,argIndex++);
			// An id of -1 leaves the slot null, and every later phase skips null slots, so a group
			// can omit any of its three elements.
			if(hide_id!=-1) hide_elems[aa]=elems.findById(hide_id);
			int anim_id=getIntArg(con,argIndex++);
			if(anim_id!=-1) anim_elems[aa]=elems.findById(anim_id);
			anim_times[aa]=getIntArg(con,argIndex++);
			maxAnimTime=Math.max(anim_times[aa],maxAnimTime);
			int show_id=getIntArg(con,argIndex++);
			if(show_id!=-1) show_elems[aa]=elems.findById(show_id);
		}//for
		
		// All arguments are evaluated before this check, so a stop during evaluation returns NULL
		// without changing any element.
		if (con.isStopped()) return cVariant.NULL;

		Object renderSyncObject=con.getView().getRenderSyncObject();
		// The view's render sync object is held while visibility changes and animations start, so
		// these changes for all groups happen inside one locked block; the final block takes the
		// same lock.
		synchronized(renderSyncObject) {
			
			for(int aa=0;aa<groups;aa++) {			 
				IElem elem=hide_elems[aa];if(elem!=null) elem.setVisibility(0);
				if(cAnimConfig._bAnimation) {
					elem=anim_elems[aa];
					if(elem!=null) {elem.animStart(anim_times[aa]);elem.setVisibility(1);}
				}//if
			}//for
			
		}//sync
		
		if(cAnimConfig._bAnimation) {
			for(int aa=0;aa<groups;aa++) {			 
				IElem elem=anim_elems[aa];
				if(elem!=null) elem.animStart(anim_times[aa]);
			}//for
		}//if
			
		
		if(cAnimConfig._bAnimation) {//wait for anim complete
		  int animatingCount;
		  // Each pass counts the groups still running; a group counts as finished when it has no
		  // animated element, when its element is no longer animating, or when its object is
		  // invisible. Between passes the loop sleeps 20 ms, and it exits early if the script is
		  // stopped.
		  while(!con.isStopped()) {
		    animatingCount=groups;
			for(int aa=0;aa<groups;aa++) {
			 IElem elem=anim_elems[aa];
			 if(elem==null) animatingCount--;
			 else if(elem.isAnimating()==false || elem.getObj().isInvisible()) animatingCount--;//anim not started or finished
			}
			if(animatingCount==0) break;
		    Thread.sleep(20L);
		  }//while
		}//if(anm
		
		// This runs after the wait, or at once when animation is off. Hiding the animated element
		// and then showing the final one completes each group's swap under the render lock.
		synchronized(renderSyncObject) {
		  for(int aa=0;aa<groups;aa++) {			 
			IElem elem=null;
			if(cAnimConfig._bAnimation) {
			 elem=anim_elems[aa];if(elem!=null) elem.setVisibility(0);
			}//if(cAnimConfig._bAnimation) 
			elem=show_elems[aa];if(elem!=null) elem.setVisibility(1);
		  }//for
		}//sync
		return cVariant.TRUE;
	}//exec
}//class
