/*
 * Script command "url_open" that asks the client platform, through the view's queryOpenUrl, to
 * open one url and turns the boolean outcome into a variant.
 */
package alroLia.common.script.cmds.url;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class url_open extends cCmd {

    @Override
    public String getName() {
        return "url_open";
    }

    @Override
    public String getDescription() {
        return "query client platform open url. return 1 if success else return 0";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgString("url"));
        return args;
    }

    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // The url is read straight from the first command argument instead of through
        // getStringArg; position 0 matches the single definition in getArgDefs.
        String url = getCmdArgs().get(0).getString(ctx);
        boolean ok = ctx.getView().queryOpenUrl(ctx, url);
        // Success yields the TRUE variant and failure the null variant, shown to scripts as 1 and
        // 0 per the description.
        return ok ? cVariant.TRUE : cVariant.NULL;
    }
}
