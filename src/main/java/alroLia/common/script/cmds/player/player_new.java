/*
 * Script command that resolves a url against the page's application base url and registers it with
 * the file registry to get a content id and version. It records these in the page's files info and
 * returns a new player wrapped as a script object.
 */
package alroLia.common.script.cmds.player;

import alroLia.common.objs.cPage;
import alroLia.common.objs.media.cPlayer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmdSymplifyConst;
import alroLia.common.script.objs.cobjPlayer;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.U;
import alroLia.common.utils.cContentInfo;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFilesInfo;

public class player_new extends cCmdSymplifyConst
{
	public String getName()
	{
		return "player_new";
	}
	public String getDescription()
	{
		return "create player for specified url";
	}
	public cArgDefs getArgDefs()
	{
		cArgDefs a = new cArgDefs();
		a.add(cArgDef.newArgString("url"));
		a.add(cArgDef.newArgIntOptional("cache"));
		a.setResultObj();
		return a;
	}
	public cVariant exec(cScriptContext ctx) throws Throwable
	{
		String url = getStringArg(ctx, 0);
		// Any nonzero second argument turns caching on; the default of 0 leaves it off.
		boolean cache = (getIntArg(ctx, 1, 0) != 0);
		if (ctx != null && !ctx.isRunning()) return cVariant.NULL;
		IFileRegistry fileRegistry = ctx.getFileRegistry();
		// Without a file registry there is no content id, so NULL is returned.
		if (fileRegistry == null) return cVariant.NULL;
		if (url.length() == 0) return cVariant.NULL;	
		cPage page = ctx.getPage();
		url = U.toUrl(page.getAppBaseUrl(), url);			
		cDebugConsole debugConsole = ctx.getDebugConsole();
		cContentInfo contentInfo = null;
		if (fileRegistry != null)
		{
			contentInfo = fileRegistry.register(url, debugConsole, null);
			cFilesInfo filesInfo = page.getFilesInfo();
			// The flags always include 0x80 and add 32 when caching is on, giving 0xA0 (160) with
			// cache and 0x80 (128) without.
			if (filesInfo != null) filesInfo.put(contentInfo.getId(), contentInfo.getVersion(),  0, 0, (cache ? 32 : 0) | 0x80);
		}
		return new cVariant(new cobjPlayer(new cPlayer(contentInfo.getId(), contentInfo.getVersion(), cache)));
	}
}
