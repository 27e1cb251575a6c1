/*
 * Script command that asks the view to remove a saved page by name. It returns the TRUE variant
 * once that call returns, or the NULL variant if the script was stopped before it.
 */
package alroLia.common.script.cmds.page;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class page_remove extends cCmd{
	public String getName(){
		return "page_remove";
	}
	public String getDescription(){
		return "remove saved before page with specified name. rerturn 1 if removed else return 1";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgString("page_name"));
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		 String pageName=getStringArg(ctx, 0);
		if(ctx.isStopped())return cVariant.NULL;
		ctx.getView().pageRemove(ctx, pageName);
		return cVariant.TRUE;
	}
}
