/*
 * Script command "view_id" that takes no arguments and returns the current view's id from
 * getViewId as a string variant.
 */
package alroLia.common.script.cmds.view;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class view_id extends cCmd {

    @Override
    public String getName() {
        return "view_id";
    }

    @Override
    public String getDescription() {
        return "get view id";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultString();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // Unlike the other view commands, the result is declared as a string in getArgDefs,
        // matching the id value passed back.
        return new cVariant(ctx.getView().getViewId());
    }

}
