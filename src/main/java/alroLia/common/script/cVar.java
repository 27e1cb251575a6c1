package alroLia.common.script;

/** A named string value; the id never changes. */
public class cVar {
	private final String m_id;
	private String m_value;

	/**
	 * The id given here is kept for the object's lifetime; only the value can change later.
	 */
	public cVar(String id, String value) {
		m_id = id;
		m_value = value;
	}

	public String getId() {
		return m_id;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}
}
