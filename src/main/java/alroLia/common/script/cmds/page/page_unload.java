/*
 * Script command that asks the view to drop a named page from its pool, returning the TRUE variant
 * when the view reports success and the NULL variant otherwise.
 */
package alroLia.common.script.cmds.page;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class page_unload extends cCmd{
	public String getName(){
		return "page_unload";
	}
	public String getDescription(){
		return "unload page from memory if not opened form from this page else will be unloaded after forms closed. (page will be unloaded even if page_cache=1)";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgString("page_name"));
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		 String pageName=getStringArg(ctx, 0);
		 // This returns early whenever the context is not running, not only when it is stopped.
		 if(ctx!=null&&!ctx.isRunning())return cVariant.NULL;
		return
			ctx.getView().pageUnpool(ctx,pageName)?cVariant.TRUE:cVariant.NULL;
	}
}
