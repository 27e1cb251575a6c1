/*
 * Growable list of ints. add doubles the array when it is full, and reset only zeroes the count
 * while keeping the array for reuse.
 */
package alroLia.common.utils;

public class cIndexes
{
	private int m_count;
	private int[] m_indexes;
	public cIndexes(int capacity)
	{
		m_indexes=new int[capacity];
	}
	public void reset()
	{
		m_count=0;
	}
	public void add(int index)
	{
		if(m_count>=m_indexes.length)
		{
			int[] temp=m_indexes;
			// Doubling copies the existing entries; a full array of 4 becomes 8 with its 4 values
			// kept.
			m_indexes=new int[m_indexes.length*2];
			System.arraycopy(temp,0,m_indexes,0,m_count);
		}
		m_indexes[m_count++]=index;
	}
	public int count()
	{
		return m_count;
	}
	public int get(int index)
	{
		return m_indexes[index];
	}
}
