/*
 * Stores file entries packed three ints each in m_data: the id, the version, and width and height
 * combined into one int. register adds a triple only when no entry has the same id, width and
 * height; version is not part of the key. save trims the array and writes the count and 3×count
 * ints, and load reads them back the same way.
 */
package alroLia.common.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class cFilesInfoPacked {
	private int m_count;
	private int[] m_data;
	public int count()
	{
		return m_count;
	}
	public int getFileId(int index)
	{
		return index!=-1?m_data[index*3]:-1;
	}
	public int getFileVersion(int index)
	{
		return index!=-1?m_data[index*3+1]:-1;
	}
	public int getFileWidth(int index)
	{
		// Width is the high 16 bits read unsigned with >>>, and height is the low 16 bits, so each
		// comes back as 0 to 65535. For example, w=640 and h=480 pack to 0x028001E0, and a height
		// of -1 reads back as 65535.
		return index!=-1?m_data[index*3+2]>>>16:-1;
	}
	public int getFileHeight(int index)
	{
		return index!=-1?m_data[index*3+2]&0xFFFF:-1;
	}
	public int indexOf(int id,int width,int height)
	{
		for(int i=0;i<m_count;i++)
		{
			if(getFileId(i)==id && getFileWidth(i)==width && getFileHeight(i)==height)
				return i;
		}
		return -1;
	}
	public int register(int fileId,int fileVersion,int fileWidth,int fileHeight)
	{
		int index = indexOf( fileId, fileWidth, fileHeight );
		if (index==-1)
		{
			// The array grows to exactly (m_count+1)*3 ints before the new triple is written at
			// offset m_count*3.
			m_data=U.ar_resize(m_data, (m_count+1)*3,0);
			
			int _i=m_count*3;						
			m_data[_i]=fileId;
			m_data[_i+1]=fileVersion;
			m_data[_i+2]=(fileWidth<<16)|(fileHeight&0xFFFF);

			index=m_count++;
		}
		return index;
	}
	public void reset()
	{
		m_count=0;
		m_data=null;
	}

	public void save(DataOutputStream dos) throws IOException
	{
		// Trims m_data to the used length before writing. load then reads count×3 ints, so the two
		// must stay in step.
		m_data=U.ar_resize(m_data,m_count*3);
		dos.writeShort(m_count);
		U.writeIntArray(dos, m_data, m_count*3);
	}

	public void load(DataInputStream dis) throws IOException
	{
		reset();
		m_count = dis.readUnsignedShort();
		m_data=U.readIntArray(dis,m_count*3);
	}
	
	/**
	 * Entries already present by id, width and height keep their old version; only new keys are
	 * added.
	 */
	public void use(cFilesInfoPacked packFiles) {
		for(int i=0,l=packFiles.count();i<l;i++)
		{
			register(packFiles.getFileId(i),
					packFiles.getFileVersion(i), 
					packFiles.getFileWidth(i), 
					packFiles.getFileHeight(i));
		}
	}
}
