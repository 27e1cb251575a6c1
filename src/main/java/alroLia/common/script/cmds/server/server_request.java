/*
 * Script command that sends a page request to the application server through the context's view.
 * exec evaluates the page argument first. It then reads the remaining arguments as alternating
 * names and values into two parallel arrays. Both arrays go to the view's serverRequest together
 * with the context, and the command itself always yields the NULL variant.
 */
package alroLia.common.script.cmds.server;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class server_request extends cCmd {

    public String getName() {
        return "server_request";
    }

    public String getDescription() {
        return "query page (//appName/servicePage) from application server with arguments." +
               " Example: server_request(\"//money/orders\", \"orderCount\", \"2\", \"order1\", \"1.49:milk:good milk:\", \"order2\", \"0.19:water:clear water\" ) ";
    
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.add(cArgDef.newArgString("page"));
        defs.add(cArgDef.newArgStringOptional("name1"));
        defs.add(cArgDef.newArgStringOptional("value1"));
        defs.add(cArgDef.newArgStringOptional("name2"));
        defs.add(cArgDef.newArgStringOptional("value3"));
        // Lifts the limit on argument count, so scripts can pass more name/value pairs than the
        // four optional slots declared above.
        defs.setUnlimArgCount(true);
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        cVariants cmdArgs = getCmdArgs();
        String page;
        page = getStringArg(context, 0);
        // Pairs are counted with integer division, so an unpaired trailing argument is never read.
        // With five arguments in all, argCount is 4 and two pairs are sent. With four arguments,
        // argCount is 3 and only one pair is sent. With just the page, both arrays are empty.
        int argCount = cmdArgs.count() - 1;
        String names[] = new String[argCount / 2];
        String values[] = new String[argCount / 2];
        // arguments after the page are name/value pairs
        int argIndex = 1;
        // argIndex advances twice per pass, so names take the odd positions and values the even
        // ones after it.
        for (int i = 0; i < names.length; i++) {
            names[i] = cmdArgs.get(argIndex++).getString(context);
            values[i] = cmdArgs.get(argIndex++).getString(context);
        }
        context.getView().serverRequest(context, page, names, values);
        return cVariant.NULL;
    }

}
