/*
 * Script command that closes the player object passed as its only argument and returns the NULL
 * variant, doing nothing if the script has stopped.
 */
package alroLia.common.script.cmds.player;

import alroLia.common.objs.media.cPlayer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class player_close extends cCmd{
	public String getName(){
		return "player_close";
	}
	public String getDescription(){
		return "close player";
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
		// A null player argument is ignored rather than raising an error.
		if(pl!=null)pl.close();		
		return cVariant.NULL;
	}
}
