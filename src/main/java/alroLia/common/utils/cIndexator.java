/*
 * Keeps objects in a fixed-capacity array. add appends at m_size and returns that slot as the
 * object's index. del nulls a slot and records it as a hole, lowering the live count but not the
 * size. reindex moves the live objects to the front in their existing order and sets the size to
 * the live count, so indices returned earlier can point elsewhere afterwards. The array never
 * grows, so more adds than the capacity, counted since the last reindex, overflow it.
 */
package alroLia.common.utils;

public class cIndexator
{
	private int m_size,m_count;
	private Object[] m_objs;
	private int m_holeCount;
	private int[] m_holes;
	public cIndexator(int capacy)
	{
		m_objs=new Object[capacy];
		m_holes=new int[capacy];
	}
	
	public int add(Object obj)
	{
		int index=m_size;
		m_objs[m_size++]=obj;
		++m_count;
		return index;
	}
	public Object getObject(int index)
	{
		return m_objs[index];
	}
	public void del(int index)
	{
		m_objs[index]=null;
		m_holes[m_holeCount++]=index;
		--m_count;
	}
	public void reindex()
	{
		int t=0;
		for(int f=0;f<m_size;f++)
		{
			if(m_objs[f]!=null)
			{
				m_objs[t]=m_objs[f];
				t++;
			}
		}
		m_size=m_count;
		m_holeCount=0;
	}
	public int holeCount()
	{
		return m_holeCount;
	}
	public int size()
	{
		return m_size;
	}
	public int count()
	{
		return m_count;
	}
}
