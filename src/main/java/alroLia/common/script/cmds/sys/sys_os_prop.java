/*
 * Script command sys_os_prop resolves a named system property for scripts. A fixed set of names is
 * answered from the client object or its platform. Any other name falls through to the platform's
 * getSysProprty lookup, where a null value becomes cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import client.IClient;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_os_prop extends cCmd {
		
	public String getName() { return "sys_os_prop"; }
	public String getDescription() { return "get system dependent property"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgString("prop_name")); defs.setResultString(); return defs; }

	public cVariant exec(cScriptContext context) throws Throwable {
		String name = getStringArg(context,0);
		
		// Names are compared with equals, so matching is case-sensitive. For example, "IP" skips
		// every branch below and goes to the generic lookup.
		if(name != null) {
			IClient client = context.getView().getClient();
			// A matched name returns at once with the getter's value wrapped, so it bypasses the
			// null mapping at the end.
			if(name.equals("csid")) return new cVariant(client.getCsid());
			if(name.equals("dsid")) return new cVariant(client.getDsid());
			if(name.equals("ip")) return new cVariant(client.getIp());
			if(name.equals("hwid")) return new cVariant(client.getPlatform().getIMEI());
			if(name.equals("btid")) return new cVariant(client.getPlatform().getBluetoothAddress());
			if(name.equals("smsc")) return new cVariant(client.getPlatform().getSMSC());
			if(name.equals("mmsc")) return new cVariant(client.getPlatform().getMMSC());
		}
		
		// This line is also reached when the name is null, so the platform lookup decides the
		// result for a null name too.
		String value = context.getView().getPlatform().getSysProprty(name);		
		return (value == null) ? cVariant.NULL : new cVariant(value);
	}
	
}
