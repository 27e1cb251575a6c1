/*
 * Script command that gives a player object the file cache of the current page's view manager,
 * then hands its underlying player to the platform as the click sound; it returns the NULL variant
 * on every path.
 */
package alroLia.common.script.cmds.player;

import alroLia.common.objs.media.cPlayer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class player_click_set extends cCmd{
	public String getName(){
		return "player_click_set";
	}
	public String getDescription(){
		return "set click sound";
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
		if(pl!=null)pl.setFileCache(ctx.getPage().getViewManager().getFileCache());
		// A missing player is skipped without error.
		if(pl!=null)ctx.getView().getPlatform().playerClickSet(pl.m_player);
		return cVariant.NULL;
	}
}
