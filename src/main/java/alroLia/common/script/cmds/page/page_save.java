/*
 * Script command that saves a page object under a name through the view, returning the TRUE
 * variant on success and the NULL variant otherwise.
 */
package alroLia.common.script.cmds.page;

import alroLia.common.objs.cPage;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class page_save extends cCmd{
	public String getName(){
		return "page_save";
	}
	public String getDescription(){
		return "save page with specified name ( if page_name='offline' then offline script will be replaced )";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgObj("page"));
		a.add(cArgDef.newArgStringOptional("page_name"));
		a.setResultInt();
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		cPage page=getPageArg(ctx, 0,false,false);
		// With no name given, the save call uses the page's own name.
		String pageName=getStringArg(ctx, 1,null);
		// A page that belongs to another application is not saved; the command returns NULL before
		// the view is touched.
		if(!page.getAppName().equals(ctx.getAppName()))return cVariant.NULL;
		if(ctx.isStopped())return cVariant.NULL;
		return
			ctx.getView().pageSave(ctx, page, pageName==null?page.getName():pageName)?cVariant.TRUE:cVariant.NULL;
	}
}
