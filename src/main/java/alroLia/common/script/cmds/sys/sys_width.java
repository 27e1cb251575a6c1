/*
 * Script command "sys_width" that takes no arguments and returns the screen width from the view as
 * an integer variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_width extends cCmd {

    @Override
    public String getName() {
        return "sys_width";
    }

    @Override
    public String getDescription() {
        return "get screen width";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultInt();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // Uses getScreenWidth, a different view call from the getViewW used by view_w.
        return new cVariant(ctx.getView().getScreenWidth());
    }
}
