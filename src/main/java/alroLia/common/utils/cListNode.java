/*
 * One link of a doubly linked cList that holds an object. remove asks the owning list to unlink
 * the node, and does nothing once m_list is null.
 */
package alroLia.common.utils;

public class cListNode {
	static final cTrash _trash = new cTrash(16);

	cList m_list;
	cListNode m_prev;
	cListNode m_next;
	Object m_object;

	public cListNode() {
	}

	public void set(cList list, cListNode prev, cListNode next, Object obj) {
		m_list = list;
		m_prev = prev;
		m_next = next;
		m_object = obj;
	}

	public cListNode getNext() {
		return m_next;
	}

	public void remove() {
		if (m_list != null) {
			m_list.remove(this);
		}
	}
}
