/*
 * Script command that reports whether sending text messages is available. As written it returns
 * the TRUE variant on every call, without reading arguments or the context.
 */
package alroLia.common.script.cmds.sms;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sms_supported extends cCmd {

    public String getName() {
        return "sms_supported"; // NOI18N
    }

    public String getDescription() {
        return "return 1 if supported sms sending else return 0"; // NOI18N
    }

    public cVariant exec(cScriptContext context) {
        return cVariant.TRUE;
    }

}
