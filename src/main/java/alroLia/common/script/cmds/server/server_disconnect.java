/*
 * Script command that tells the context's view to disconnect from the server. It reads no
 * arguments and always returns the NULL variant.
 */
package alroLia.common.script.cmds.server;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class server_disconnect extends cCmd {

    public String getName() {
        return "server_disconnect";
    
    
    }

    public String getDescription() {
        return "disconect from server";
    }

    public cVariant exec(cScriptContext context) {
        context.getView().disconnect();
        return cVariant.NULL;
    
    
    }

}
