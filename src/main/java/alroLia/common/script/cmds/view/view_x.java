/*
 * Script command "view_x" that takes no arguments and returns the current view's x position from
 * getViewX as an integer variant.
 */
package alroLia.common.script.cmds.view;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class view_x extends cCmd {

    @Override
    public String getName() {
        return "view_x";
    }

    @Override
    public String getDescription() {
        return "get view x";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultInt();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // The position is read from the view on each call, so it follows any change in the view
        // between calls.
        return new cVariant(ctx.getView().getViewX());
    }
}
