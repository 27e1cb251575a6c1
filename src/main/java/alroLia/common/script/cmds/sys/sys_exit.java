/*
 * Script command sys_exit does not override getArgDefs. It asks the view to exit through queryExit
 * and always yields cVariant.NULL.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_exit extends cCmd {
		
	public String getName() { return "sys_exit"; }
	public String getDescription() { return "exit from client"; }

	public cVariant exec(cScriptContext context) {
		context.getView().queryExit();
		return cVariant.NULL;
	}
	
}
