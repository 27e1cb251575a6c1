/*
 * Script command "upload_image" that reads a target url, maximum width and height, and optional
 * crop and quality settings, passes them to the view's uploadFile and returns its integer result
 * as a variant.
 */
package alroLia.common.script.cmds.url;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class upload_image extends cCmd {

    @Override
    public String getName() {
        return "upload_image";
    }

    @Override
    public String getDescription() {
        return "upload image from client to server. return 0 or bigger then success its mean file size. else  -1:cancel -2:unsuported -3:low_memory -4:error";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgString("url"));
        args.add(cArgDef.newArgInt("width_max"));
        args.add(cArgDef.newArgInt("height_max"));
        args.add(cArgDef.newArgIntOptional("crop"));
        args.add(cArgDef.newArgIntOptional("quality"));
        args.setResultInt();
        return args;
    }

    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // Positions 0 to 4 match the order of the definitions in getArgDefs.
        String url = getStringArg(ctx, 0);
        int width_max = getIntArg(ctx, 1);
        int height_max = getIntArg(ctx, 2);
        // Crop defaults to 0, meaning off; any nonzero value such as 1 or -1 turns cropping on.
        boolean is_crop = getIntArg(ctx, 3, 0)!=0;
        // Quality defaults to 80 when the script omits the fifth argument.
        int quality = getIntArg(ctx, 4, 80);
        int ret = ctx.getView().uploadFile(ctx, url, width_max, height_max,is_crop,quality);
        // The view's result is passed through unchanged: per the description, 0 or more is the
        // file size and -1 to -4 mark cancel, unsupported, low memory and error.
        return new cVariant(ret);
    }
}
