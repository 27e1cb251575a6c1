/*
 * Script command sys_sleep pauses for a given number of milliseconds. When the time is zero or
 * negative it waits one render tick through the view instead.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_sleep extends cCmd {
		
	public String getName() { return "sys_sleep"; }
	public String getDescription() { return "sleep specified time or slepp one render tick if time=0"; }
	public cArgDefs getArgDefs() { cArgDefs defs = new cArgDefs(); defs.add(cArgDef.newArgLong("time")); return defs; }
	/**
	 * Returns false from canSimplify, whereas sys_input_lock returns true.
	 */
	public boolean canSimplify() { return false; }

	public cVariant exec(cScriptContext context) throws Throwable {
		long time = getLongArg(context,0);
		
		// Only a strictly positive time blocks the calling thread with Thread.sleep. Both 0 and,
		// for example, -5 fall through to sleepTicks(1).
		if(time > 0) {
			//sleep time
			Thread.sleep(time);
		} else {
			//sleep ticks
			context.getView().sleepTicks(1); 
		}
		return cVariant.NULL;
	}
	
}
