/*
 * Script command "vibra_set" that takes one integer argument and switches platform vibration on or
 * off through the view, then returns the null variant.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_vibra_set extends cCmd {

    @Override
    public String getName() {
        return "vibra_set";
    }

    @Override
    public String getDescription() {
        return "turn vibra on/off";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.add(cArgDef.newArgInt("on"));
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        int on = getIntArg(ctx, 0);
        // Any nonzero value turns vibration on and only zero turns it off, so 1, -1 and 7 all
        // enable it.
        ctx.getView().getPlatform().setVibra(on != 0);
        return cVariant.NULL;
    }
}
