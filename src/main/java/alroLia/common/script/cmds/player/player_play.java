/*
 * Script command that plays a player object after attaching the file cache of the current page's
 * view manager, returning the NULL variant in every case.
 */
package alroLia.common.script.cmds.player;

import alroLia.common.objs.media.cPlayer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class player_play extends cCmd{
	public String getName(){
		return "player_play";
	}
	public String getDescription(){
		return "play player";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgObj("player"));
		a.setResultObj();
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		cPlayer pl=getPlayerArg(ctx, 0, false,false);
		if(ctx!=null&&ctx.isStopped())return cVariant.NULL;
		if(pl!=null){
			// The cache is attached on every play call, so the player uses the file cache of the
			// page that runs this command.
			pl.setFileCache(ctx.getPage().getViewManager().getFileCache());
			pl.play();
		}
		return cVariant.NULL;
	}
}
