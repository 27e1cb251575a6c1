/*
 * Script command "share_msg" that hands a caption, message title, message text and optional MIME
 * type to the view's shareMsg and turns its boolean outcome into a variant.
 */
package alroLia.common.script.cmds.url;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class share_msg extends cCmd {

    @Override
    public String getName() {
        return "share_msg";
    }

    @Override
    public String getDescription() {
        return "share message ( mime_type, title, text ). return 1 if success else return 0";
    }


    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgString("caption"));
        args.add(cArgDef.newArgString("msg_title"));
        args.add(cArgDef.newArgString("msg_text"));
        args.add(cArgDef.newArgStringOptional("minme_type"));
        args.setResultInt();
        return args;
    }

    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // Arguments are read by position 0 to 3 in the order declared in getArgDefs, so reordering
        // those definitions must be mirrored here.
        String caption = getStringArg(ctx, 0);
        String msg_title = getStringArg(ctx, 1);
        String msg_text = getStringArg(ctx, 2);
        // With no fourth argument the MIME type defaults to "text/plain".
        String mime_type = getStringArg(ctx, 3, "text/plain");
        boolean ok = ctx.getView().shareMsg(ctx, caption,msg_title,msg_text, mime_type);
        // Success yields the TRUE variant and failure the null variant, which the description
        // presents to scripts as 1 and 0.
        return ok ? cVariant.TRUE : cVariant.NULL;
    }
}
