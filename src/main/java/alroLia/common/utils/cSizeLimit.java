/*
 * Holds a min and a max size, resolves each against a parent size through cRelative.toAbsolute and
 * clamps sizes to them; when both are 0 the size passes through unchanged, and a bound resolving
 * to 0 or less is ignored.
 */
package alroLia.common.utils;

public class cSizeLimit
{
	public int m_min=0;
	public int m_max=0;

	public cSizeLimit() { }
	public cSizeLimit(int min,int max) { m_min=min; m_max=max; }

	public void set(int min,int max) { m_min=min; m_max=max; }
	public void clear() { set(0,0); }

	/**
	 * The size itself serves as the parent size.
	 */
	public int calc(int size) { return calc(size,size); }
	/**
	 * Only bounds that cRelative.isAbsolute accepts are applied.
	 */
	public int calcAbs(int size,int parentSize)
	{
		if (m_min!=0||m_max!=0)
		{
			if (cRelative.isAbsolute(m_min))
			{ int min=cRelative.toAbsolute(m_min,parentSize); if (min>0&&size<min) { size=min; } }
			if (cRelative.isAbsolute(m_max))
			{ int max=cRelative.toAbsolute(m_max,parentSize); if (max>0&&size>max) { size=max; } }
		}
		return size;
	}

	public int calc(int size,int parentSize)
	{
		if (m_min!=0||m_max!=0)
		{
			// Min is applied before max, so with min 10 and max 5 a size of 3 becomes 10, then 5.
			int min=cRelative.toAbsolute(m_min,parentSize); if (min>0&&size<min) size=min;
			int max=cRelative.toAbsolute(m_max,parentSize); if (max>0&&size>max) size=max;
		}
		return size;
	}

	public int calc(int size,int parentSize,int sublim)
	{
		if (m_min!=0||m_max!=0)
		{
			// sublim is added to both resolved bounds before comparing.
			int min=cRelative.toAbsolute(m_min,parentSize)+sublim; if (min>0&&size<min) size=min;
			int max=cRelative.toAbsolute(m_max,parentSize)+sublim; if (max>0&&size>max) size=max;
		}
		return size;
	}

	public boolean equalTo(int size) { return (m_min==size && m_max==size); }
}
