/*
 * Script if command that evaluates its single condition argument and runs either the attached body
 * or the attached else body, both of which are set from outside through setBody and setElseBody.
 */
package alroLia.common.script.cmds.exec;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class exec_if extends cCmd {
	
	/**
	 * Command run when the condition is nonzero; null for an empty block.
	 */
	private cCmd m_cmdBody;
	/**
	 * Command run when the condition is zero; since it is any cCmd, it can be another if command
	 * to form an else-if chain, and it is null when there is no else.
	 */
	private cCmd m_cmdElse;

    @Override
	public String getName() {
		return "if";
	}

    @Override
	public String getDescription() {
		return "{ ... } else if(condition2) { ... } else { ... }";
	}

    @Override
	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgVariant("condition"));
		return args;
	}

    @Override
	public cVariant exec(cScriptContext context) throws Throwable {

        // The condition is read as an integer, so any nonzero value counts as true: 3 and -1 take
        // the body, 0 takes the else.
        boolean _result = getVariantArg(context, 0, false, false).getInt(context) != 0;
        // If evaluating the condition stopped the context, neither branch runs.
        if (!context.isStopped()) {
            if (_result) {
                if (m_cmdBody != null)
                    this.m_cmdBody.exec(context);
            } else if (m_cmdElse != null)
                this.m_cmdElse.exec(context);
        }
		return cVariant.NULL;

	}

    @Override
	public boolean supportBody() {
		return true;
	}
    @Override
	public cCmd getBody() {
		return m_cmdBody;
	}
    @Override
	public void setBody(cCmd cmd) {
		m_cmdBody = cmd;
	}

    @Override
	public boolean supportElseBody() {
		return true;
	}
    @Override
	public cCmd getElseBody() {
		return m_cmdElse;
	}

    @Override
	public void setElseBody(cCmd _else) {
		m_cmdElse = _else;
	}

}
