/*
 * Keeps an ordered list of cVariant script values that can be reached by index, looked up by id or
 * by the text of their value, copied, resized and serialized. Id lookups scan from the end, so
 * when several entries share an id the most recently appended one wins, and put relies on that to
 * update in place. load and save share one stream layout: a 16-bit count followed by each entry's
 * own data in list order.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.vars.IScriptVar;

public class cVariants {

	private final Vector m_items /*:cVariant*/ = new Vector();

	public void reset() {
		m_items.removeAllElements();
	}

	public void removeAt(int index) {
		m_items.removeElementAt(index);
	}

	public int count() {
		return m_items.size();
	}

	public cVariant get(int index) {
		try {
			return (cVariant) m_items.elementAt(index);
		} catch (Throwable ee) {
		}
		return (cVariant) m_items.elementAt(index);
	}

	public int indexOfId(String id) {
		return indexOfId(id, -1);
	}

	/**
	 * A Start other than -1 is tried first as a hint; on a miss the list is scanned from the last
	 * entry down, so duplicates resolve to the highest index.
	 */
	public int indexOfId(String id, int Start) {
		if (id == null) {
			return -1;
		}

		if (Start != -1) {
			if (get(Start).getId().equals(id)) {
				return Start;
			}
		}

		for (int i = count() - 1; i >= 0; i--) {
			cVariant var = get(i);
			if (var != null && var.getId().equals(id)) {
				return i;
			}
		}

		return -1;
	}

	public int indexOfValue(String value) {
		return indexOfValue(value, 0);
	}

	/**
	 * Unlike indexOfId, this scans forward from Start and returns the first entry whose value,
	 * turned into text with toString, equals value; entries with a null value are skipped and a
	 * null value gives -1.
	 */
	public int indexOfValue(String value, int Start) {
		int res = -1;
		if (value != null) {
			int n = count();
			for (int i = Start; i < n; i++) {
				cVariant var = get(i);
				if (var != null) {
					Object c = var.getValue();
					if (c != null) {
						String cc = c.toString();
						if (cc != null && cc.equals(value)) {
							res = i;
							break;
						}
					}
				}
			}
		}
		return res;
	}

	public cVariant findById(String id) {
		int idx = indexOfId(id, -1);
		return idx == -1 ? null : get(idx);
	}

	/**
	 * Scans from the end, skipping entries not visible at the given level, and returns the last
	 * visible entry with a matching id, or null.
	 */
	public cVariant findByVisibility(String id, int visibility) {
		for (int i = count() - 1; i >= 0; i--) {
			cVariant var = get(i);
			if (!var.isVisible(visibility)) {
				continue;
			}
			if (var.getId().equals(id)) {
				return var;
			}
		}
		return null;
	}

	public int appendVariant(cVariant var) {
		m_items.addElement(var);
		return count() - 1;
	}

	/**
	 * The wrappers for plain text, script vars and script objects all give the new entry an empty
	 * id and return its index.
	 */
	public int appendValue(String value) {
		m_items.addElement(new cVariant("", value));
		return count() - 1;
	}

	public int appendVar(IScriptVar var) {
		m_items.addElement(new cVariant("", var));
		return count() - 1;
	}

	public int appendObj(IScriptObj obj) {
		m_items.addElement(new cVariant("", obj));
		return count() - 1;
	}

	//----------------- save / load

	public void load(DataInputStream ds, cEngine engine, int vLormV2) throws IOException {
		// Reads an unsigned 16-bit count and lets each new cVariant read its own data in turn;
		// this must mirror save, which writes the count and then each entry in list order.
		m_items.removeAllElements();
		int n = ds.readUnsignedShort();

		for (int i = 0; i < n; i++) {
			cVariant var = new cVariant();
			var.load(ds, engine, vLormV2);
			appendVariant(var);
		}

	}

	public void save(DataOutputStream ds, cEngine engine) throws IOException {
		int n = count();
		ds.writeShort(n);

		for (int i = 0; i < n; i++) {
			get(i).save(ds, engine);
		}

	}

	//-----------------

	public cVariants makeCopy(int start) {
		// Copies entries from start onward through makeCpoy, so the result is indexed from zero; a
		// start at or past count gives an empty list.
		cVariants res = new cVariants();
		int n = count();

		for (int i = start; i < n; i++) {
			res.appendVariant(get(i).makeCpoy());
		}

		return res;
	}

	public cVariants makeCopy() {
		cVariants res = new cVariants();
		int n = count();

		for (int i = 0; i < n; i++) {
			res.appendVariant(get(i).makeCpoy());
		}

		return res;
	}

	/**
	 * Builds text such as "(a, b, c)" from each entry's opcode. Error reporting on ctx is locked
	 * for the whole build and the finally block unlocks it even if a step throws, so the two calls
	 * stay paired; an exception from one entry is printed and its text takes that entry's place.
	 */
	public String opcode(cScriptContext ctx) {
		String res;

		try {
			ctx.lockErrors();
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			int i, n = count();

			for (i = 0; i < n; i++) {
				if (i >= 1) {
					sb.append(", ");
				}
				try {
					sb.append(get(i).opcode(ctx));
				} catch (Throwable ex) {
					ex.printStackTrace();
					sb.append(ex.toString());
				}
			}

			sb.append(')');
			res = sb.toString();
		} finally {
			ctx.unlockErrors();
		}

		return res;
	}

	public void set(int index, cVariant value) {
		m_items.setElementAt(value, index);
	}

	/**
	 * Uses the last entry with the same id; it takes over the new contents through set, otherwise
	 * the given object itself is appended and shared with the caller.
	 */
	public void put(cVariant value) {
		int idx = indexOfId(value.getId());

		if (idx == -1) {
			appendVariant(value);
		} else {
			get(idx).set(value);
		}

	}

	/**
	 * Returns 8 as soon as any entry reports a long or text result, and 4 otherwise, including for
	 * an empty list.
	 */
	public int getNumericType() {
		int n = count();
		for (int i = 0; i < n; i++) {
			cVariant var = get(i);
			if (var.isResultLong() || var.isResultText()) {
				return 8;
			}
		}
		return 4;
	}

	/**
	 * Appends the same cVariant objects, not copies, so both lists share them.
	 */
	public void appendVariants(cVariants vars) {
		for (int i = 0; i < vars.count(); i++) {
			appendVariant(vars.get(i));
		}
	}

	public cVariants extractArgs(cScriptContext ctx, int Start) throws Throwable {
		cVariants res = new cVariants();
		for (int i = Start, n = count(); i < n; i++) {
			cVariant var = get(i);
			cVariant var2 = var.unref(ctx);
			res.appendVariant(var2);
		}
		return res;
	}

	/**
	 * A negative size is ignored; shrinking drops entries from the end and growing pads with new
	 * default cVariant objects.
	 */
	public void setSize(int value) {
		if (value < 0) {
			return;
		}
		int n = m_items.size();
		if (value < n) {
			while (n > value) {
				n--;
				m_items.removeElementAt(n);
			}
		} else {
			while (n < value) {
				n++;
				m_items.addElement(new cVariant());
			}
		}
	}

	/**
	 * Finds cur by value text (first match) and steps one entry back; not found gives dflt. With
	 * values "a", "b", "c", prevValue of "a" gives "c" when loop is set and "a" otherwise.
	 */
	public String prevValue(cScriptContext ctx, String cur, boolean loop, String dflt) throws Throwable {
		int idx = indexOfValue(cur);
		String value;
		if (idx == -1) {
			value = dflt;
		} else {
			int n = m_items.size();
			if (idx == 0) {
				if (loop) {
					value = get(n - 1).getString(ctx);
				} else {
					value = cur;
				}
			} else {
				idx--;
				value = get(idx).getString(ctx);
			}
		}
		return value;
	}

	/**
	 * Mirror of prevValue stepping forward: with "a", "b", "c", nextValue of "c" gives "a" with
	 * loop and "c" without.
	 */
	public String nextValue(cScriptContext ctx, String cur, boolean loop, String dflt) throws Throwable {
		int idx = indexOfValue(cur);
		String value;
		if (idx == -1) {
			value = dflt;
		} else {
			int n = m_items.size();
			if (idx >= n - 1) {
				if (loop) {
					value = get(0).getString(ctx);
				} else {
					value = cur;
				}
			} else {
				idx++;
				value = get(idx).getString(ctx);
			}
		}
		return value;
	}

}
