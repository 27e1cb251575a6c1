/*
 * Script command that asks the context's view to send a text message to a phone number. It returns
 * TRUE when the view reports success and NULL otherwise.
 */
package alroLia.common.script.cmds.sms;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sms_send extends cCmd {

    public String getName() {
        return "sms_send"; // NOI18N
    
    }

    public String getDescription() {
        return "send sms to specified phone with specified text"; // NOI18N
    
    
    }

    public cArgDefs getArgDefs() {
        cArgDefs defs = new cArgDefs();
        defs.add(cArgDef.newArgString("phone")); // NOI18N
        defs.add(cArgDef.newArgString("text")); // NOI18N
        return defs;
    }

    public cVariant exec(cScriptContext context) throws Throwable {
        String phone;
        // If the phone argument yields no value, null is used as the fallback.
        phone = getStringArg(context, 0, null);
        cVariant oText;
        oText = getVariantArg(context, 1, true, true);
        String text;
        // A NULL text variant becomes a null string rather than being converted with getString.
        text = oText.isNull() ? null : oText.getString(context);
        // Both arguments are evaluated first. If the script has stopped running by then, nothing
        // is sent and NULL is returned.
        return context != null && !context.isRunning() ? cVariant.NULL : 
               context.getView().sendSms(phone, text) ? cVariant.TRUE : cVariant.NULL;
    }

}
