/*
 * Script command sys_input_lock sets the system input lock flag on the running script through
 * setSysInputLock.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_input_lock extends cCmd {
		
		public String getName() { return "sys_input_lock"; }
		public String getDescription() { return "lock any input until call sys_input_unlock"; }
		/**
		 * Returns true from canSimplify, whereas sys_sleep returns false.
		 */
		public boolean canSimplify() { return true; }
		public cVariant exec(cScriptContext context) throws Throwable {
			context.getScript().setSysInputLock();
			return null;
		}
}
