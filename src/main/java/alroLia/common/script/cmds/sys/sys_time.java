/*
 * Script command "sys_time" that takes no arguments and returns the current time as a long
 * variant, in milliseconds since the Unix epoch, from System.currentTimeMillis.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_time extends cCmd {

    @Override
    public String getName() {
        return "sys_time";
    }

    @Override
    public String getDescription() {
        return "get system time";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs args = new cArgDefs();
        args.setResultLong();
        return args;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        // The clock is read on each call; the value follows the system clock and can jump if that
        // clock is changed.
        return new cVariant(System.currentTimeMillis());
    }
}
