/*
 * Script command that loads a saved page by name and returns it wrapped as a script page object.
 * If no page is found and a url is given, it sends a server request and returns the NULL variant.
 */
package alroLia.common.script.cmds.page;

import alroLia.common.objs.cPage;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjPage;

public class page_load extends cCmd{
	public String getName(){
		return "page_load";
	}
	public String getDescription(){
		return "load page by name or make server request by url. return 1 if loaded else make server request and return 0";
	}
	public cArgDefs getArgDefs(){
		cArgDefs a=new cArgDefs();
		a.add(cArgDef.newArgString("page_name"));
		a.add(cArgDef.newArgStringOptional("url"));
		a.add(cArgDef.newArgString("app_name"));
		a.setResultInt();
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable{
		String pageName=getStringArg(ctx, 0);
		String url=getStringArg(ctx, 1,null);
		String appName=getStringArg(ctx, 2,ctx.getAppName());
		if(ctx.isStopped())return cVariant.NULL;
		cPage page=ctx.getView().pageLoad(ctx, pageName, appName);
		if(page!=null)return new cVariant(new cobjPage(page));
		cVariants args=getCmdArgs();
		if(url!=null){
			// arguments after the first three are name/value pairs for the request
			String s[]=new String[(args.count()-3)/2];
			String d[]=new String[s.length];
			// Names go into s and values into d at the same index. For example, eight arguments
			// give (8-3)/2 = 2 pairs, read from indexes 3-4 and 5-6, and the integer division
			// drops the unpaired argument at index 7.
			for(int i=0,j=3;i<s.length;j+=2,i++){
				s[i]=args.get(j).getString(ctx);
				d[i]=args.get(j+1).getString(ctx);
			}
			ctx.getView().serverRequest(ctx,url,s,d);
		}
		return cVariant.NULL;
	}
}
