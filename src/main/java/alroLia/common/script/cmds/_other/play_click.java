/*
 * Maps the optional integer flag to a boolean and stores it on the running script with
 * setSndClick; canSimplify returns true for this command.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

/**
 * Turns the script's click sound and vibration on or off.
 */
public class play_click extends cCmd{
	@Override
	public String getName() {
		return "play_click";
	}
	@Override
	public String getDescription() {
		return "set script flag that turn on  sound-click and vibration-click on script execution";
	}
	@Override
	public boolean canSimplify() {
		return true;
	}
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs argDefs=new cArgDefs();
		argDefs.setResultInt();
		argDefs.add(cArgDef.newArgIntOptional("flag"));
		return argDefs;
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		// The flag defaults to 1, so play_click() turns clicks on. Any nonzero value, such as 2,
		// also means on, and only 0 turns them off.
		boolean flag=(getIntArg(context ,0,1)!=0);
		context.getScript().setSndClick(flag);
		return null;
	}
}
