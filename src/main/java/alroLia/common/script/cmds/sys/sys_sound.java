/*
 * Script command "sound_get" that reads the platform's sound flag through the script context's
 * view and returns it to the script as a variant built from that boolean.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_sound extends cCmd {

    @Override
    public String getName() {
        return "sound_get";
    }

    @Override
    public String getDescription() {
        return "get sound state";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultInt();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) {
        // The flag is fetched from the platform on each exec call, so the command holds no state
        // and always reports the current setting.
        boolean on = ctx.getView().getPlatform().getSound();
        return new cVariant(on);
    }
}
