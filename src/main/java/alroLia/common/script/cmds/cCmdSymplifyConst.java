package alroLia.common.script.cmds;

/**
 * Any command, which arguments are constants can be simplified.
 */
public abstract class cCmdSymplifyConst extends cCmd {

	/**
	 * Simplifiable only when every argument is constant.
	 */
	public boolean canSimplify(){ return isCmdArgsConst(); }


}
