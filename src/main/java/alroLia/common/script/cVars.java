/*
 * Keeps an ordered list of cVar id and text value pairs, looked up by id from the last entry
 * backwards so the most recently added duplicate wins. put updates a matching entry or appends a
 * new one, and load and save share one stream layout: an unsigned 16-bit count, then id and value
 * as UTF strings for each entry.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class cVars {

	private final Vector m_items /*cVar*/;

	public cVars() {
		m_items = new Vector();
	}

	public cVars(int capacity) {
		m_items = new Vector(capacity);
	}

	public void reset() {
		m_items.removeAllElements();
	}

	public int count() {
		return m_items.size();
	}

	public cVar get(int index) {
		return (cVar) m_items.elementAt(index);
	}

	public int indexOf(String id) {
		return indexOf(id, -1);
	}

	/**
	 * The Start hint is tried first and any exception from it, such as an out-of-range index, is
	 * ignored before the full backward scan.
	 */
	public int indexOf(String id, int Start) {
		if (Start != -1) try {
			if (get(Start).getId().equals(id)) {
				return Start;
			}
		} catch (Throwable ee) {}

		for (int i = count() - 1; i >= 0; i--) {
			if (get(i).getId().equals(id)) {
				return i;
			}
		}

		return -1;
	}

	public cVar find(String id) {
		return find(id, -1);
	}

	public cVar find(String id, int start) {
		int idx = indexOf(id);
		return idx == -1 ? null : get(idx);
	}

	public void put(String id, String value) {
		int idx = indexOf(id);

		if (idx == -1) {
			m_items.addElement(new cVar(id, value));
		} else {
			get(idx).setValue(value);
		}

	}

	public void remove(String id) {
		int idx = indexOf(id);
		if (idx != -1) {
			m_items.removeElementAt(idx);
		}
	}

	/**
	 * The copy holds the same cVar objects, so setValue on an entry shows in both lists; only the
	 * list itself is new.
	 */
	@Override
	public cVars clone() {
		int n = count();
		cVars vars = new cVars(n);
		for (int i = 0; i < n; i++) {
			vars.m_items.addElement(m_items.elementAt(i));
		}
		return vars;
	}

	public void put(cVars vars) {
		for (int i = 0, n = vars.count(); i < n; i++) {
			cVar var = vars.get(i);
			put(var.getId(), var.getValue());
		}
	}

	/**
	 * Adds copies only for ids not yet present and leaves existing values alone, unlike
	 * put(cVars), which overwrites them.
	 */
	public void putNotExists(cVars vars) {
		for (int i = 0, n = vars.count(); i < n; i++) {
			cVar var = vars.get(i);
			int idx = indexOf(var.getId());
			if (idx == -1) {
				m_items.addElement(new cVar(var.getId(), var.getValue()));
			}
		}
	}

	/**
	 * Copies every entry without checking ids, so duplicates can arise; lookups then find the last
	 * one.
	 */
	public void append(cVars vars) {
		for (int i = 0, n = vars.count(); i < n; i++) {
			cVar var = vars.get(i);
			m_items.addElement(new cVar(var.getId(), var.getValue()));
		}
	}

	//----------------- save / load

	public void load(DataInputStream ds) throws IOException {
		reset();
		int n = ds.readUnsignedShort();
		for (int i = 0; i < n; i++) {
			m_items.addElement(new cVar(ds.readUTF(), ds.readUTF()));
		}

	}

	public void save(DataOutputStream ds) throws IOException {
		int n = count();
		ds.writeShort(n);
		for (int i = 0; i < n; i++) {
			cVar var = get(i);
			ds.writeUTF(var.getId());
			ds.writeUTF(var.getValue());
		}
	}

}
