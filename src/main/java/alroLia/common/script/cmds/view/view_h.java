/*
 * Script command "view_h" that takes no arguments and returns the current view's height from
 * getViewH as an integer variant.
 */
package alroLia.common.script.cmds.view;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class view_h extends cCmd {

    @Override
    public String getName() {
        return "view_h";
    }

    @Override
    public String getDescription() {
        return "get view height";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultInt();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // The height is read from the view on each call, so it follows any change in the view
        // between calls.
        return new cVariant(ctx.getView().getViewH() );
    }
}
