/*
 * Script while command that repeatedly evaluates its condition argument and runs the attached body
 * while the condition is nonzero and the context is still running.
 */
package alroLia.common.script.cmds.exec;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class exec_while extends cCmd {
	/**
	 * Loop body assigned through setBody; when null, the loop only re-evaluates the condition.
	 */
	private cCmd m_body;

    @Override
	public String getName() {
		return "while";
	}

    @Override
	public String getDescription() {
		return "{ ... } // repeat block while condition != 0";
	}

    @Override
	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgVariant("condition"));
		return args;
	}

    @Override
	public cVariant exec(cScriptContext context) throws Throwable {

		// The argument itself is kept rather than its value, so the condition is evaluated afresh
		// on every pass.
		cVariant vcondition = getCmdArgs().get(0);

		// Checking isRunning before the condition lets anything that stops the context inside the
		// body end the loop; otherwise a condition that stays nonzero keeps looping.
		while (context.isRunning() && vcondition.getInt(context) != 0) {
			if (!context.isRunning())
				break;
			if (this.m_body != null)
				this.m_body.exec(context);
		}

		return cVariant.NULL;

	}

    @Override
	public boolean supportBody() {
		return true;
	}

    @Override
	public cCmd getBody() {
		return m_body;
	}

    @Override
	public void setBody(cCmd cmd) {
		m_body = cmd;
	}

}
