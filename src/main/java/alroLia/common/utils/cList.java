/*
 * Doubly linked list of cListNode, with m_first, m_last and a count. add takes a node from the
 * cListNode._trash pool or creates one, and links it at the tail. remove unlinks a node, clears
 * its fields and returns it to the pool. removeAll walks from the head and removes each node.
 */
package alroLia.common.utils;

public class cList {
	private int m_count;
	private cListNode m_first;
	private cListNode m_last;
	public cList()
	{
		
	}
	public int getCount()
	{
		return m_count;
	}
	public cListNode getFirst()
	{
		return m_first;
	}
	public cListNode getLast()
	{
		return m_last;
	}
	public cListNode add(Object obj)
	{
		// alloc can return null, and in that case a fresh node is created.
		cListNode created=(cListNode)cListNode._trash.alloc();
		if(created==null)
		{
			created=new cListNode();
		}
		cListNode f=m_first;
		cListNode l=m_last;
		created.set(this,l,null,obj);
		if(l!=null)
			l.m_next=created;
		if(f==null)
			m_first=created;
		m_last=created;
		++m_count;
		return created;
	}
	public void remove(cListNode node)
	{
		// Nodes that are null or belong to another list are ignored, checked through the node's
		// m_list.
		if(node==null || node.m_list!=this)
			return;
		synchronized (node)
		{
			cListNode f=node.m_prev;
			cListNode l=node.m_next;
			if(f!=null)
				f.m_next=l;
			else
				m_first=l;
			if(l!=null)
				l.m_prev=f;
			else
				m_last=f;
			node.m_list=null;
			node.m_prev=null;
			node.m_next=null;
			node.m_object=null;
			--m_count;
			cListNode._trash.free(node);
		}

	}
	public void removeAll()
	{
		cListNode next;
		for(cListNode i=getFirst();i!=null;i=next)
		{
			// The next node is read before i.remove(), because cList.remove clears a removed
			// node's m_next.
			next=i.getNext();
			i.remove();
		}
	}
}
