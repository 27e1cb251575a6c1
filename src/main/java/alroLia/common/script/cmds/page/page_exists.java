/*
 * Script command that asks the view whether a saved page exists for a page name and an application
 * name, returning the TRUE variant when it does and the NULL variant otherwise.
 */
package alroLia.common.script.cmds.page;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class page_exists extends cCmd{
	public String getName(){
		return "page_exists";
	}
	public String getDescription(){
		return "return 1 has saved page with specified name else return 0";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgString("page_name"));
		a.add(cArgDef.newArgString("app_name"));
		a.setResultInt();
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		 String pageName=getStringArg(ctx, 0);
		 // When the second argument is absent, the running script's own application name is used.
		 String appName=getStringArg(ctx, 1,ctx.getAppName());
		if(ctx.isStopped())return cVariant.NULL;
		return
			ctx.getView().pageExists(ctx, pageName, appName)?cVariant.TRUE:cVariant.NULL;
	}
}
