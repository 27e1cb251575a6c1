/*
 * Pairs the position where parsing should resume with the parsed item, which is null, a cVariant
 * or a cCmd. asVariant and asCmd convert between the two forms, so callers may ask for either.
 */
package alroLia.common.script;

import alroLia.common.script.cmds.cCmd;

public class cParseResult {
	private int m_indexNext;
	private Object m_obj;

	private cParseResult(int indexNext, Object obj) {
		m_indexNext = indexNext;
		m_obj = obj;
	}

	public static cParseResult new_null(int indexNext) {
		return new cParseResult(indexNext, null);
	}
	
	public static cParseResult new_variant(int indexNext, cVariant value) {
		return new cParseResult(indexNext, value);
	}

	public static cParseResult new_cmd(int indexNext, cCmd cmd) {
		return new cParseResult(indexNext, cmd);
	}

	public int getIndexNext() {
		return m_indexNext;
	}

	public boolean isNull() {
		return m_obj == null;
	}

	public cVariant asVariant() {
		// A null item gives cVariant.NULL, and a command is wrapped in a new cVariant.
		return isNull() ? cVariant.NULL : m_obj instanceof cVariant ? (cVariant)m_obj : new cVariant((cCmd)m_obj);
	}

	public cCmd asCmd() {
		// A null item gives null, and a variant yields its command through getCmd.
		return isNull() ? null : m_obj instanceof cCmd ? (cCmd)m_obj : ((cVariant)m_obj).getCmd();
	}
}
