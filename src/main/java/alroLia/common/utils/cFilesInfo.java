/*
 * Holds a list of file entries as parallel arrays: id, version, width, height and a one-byte flags
 * value, with m_count slots in use. add and put skip an entry whose id, width, height and low flag
 * byte match an existing one, and return that entry's index instead. Entries can be merged in from
 * a cFilesInfoPacked, another cFilesInfo, a cFilesInfoEx, or a meta string that
 * cFilesInfoEx.create parses. save trims the arrays and writes the count followed by each array in
 * turn, and load reads them back in the same order.
 */
package alroLia.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cFilesInfo class.
 * 
 */
public class cFilesInfo
{
    /**
     * Only the first m_count slots of each array are valid. The arrays can be longer than that
     * until truncate trims them.
     */
    int m_count;
    int[] m_id;
    int[] m_version;
    short[] m_width;
    short[] m_height;
    byte[] m_flags;

    public cFilesInfo()
    {
       
    }
   
    public cFilesInfo(cFilesInfoEx info)
    {
        use(info);
    }

    public void reset()
    {
        m_count=0;
        m_id=null;
        m_version=null;
        m_width=null;
        m_height=null;
        m_flags=null;
    }

    public int count()
    {
        return m_count;
    }

    public boolean hasId(int id)
    {
        // Matches on id alone, so an entry of any size or flags counts.
        return U.ar_indexOf(id,m_id,m_count)!=-1;
    }

    public int indexOf(int id,int w,int h,int f0)
    {
        // Flags are compared after narrowing to a byte, so only the low 8 bits matter; f0 = 0x120
        // and f0 = 0x20 find the same entry.
        byte flags = (byte)f0;
        for(int i  = 0 ; i < m_count ; i++)
            if(m_id[i] == id && m_width[i] == w && m_height[i] == h && m_flags[i] == flags)
                return i;
        return -1;
    }

    public int add(int id,int version,int w,int h,int f0)
    {
        // The lookup runs again here, so add never stores a duplicate key; it returns the existing
        // index instead.
        int index = indexOf(id,w,h,f0);
        if( index == -1 )
        {
            m_id = U.ar_add(id,m_id,m_count,10);
            m_version = U.ar_add(version,m_version,m_count,10);
            m_width = U.ar_add(w,m_width,m_count,10);
            m_height = U.ar_add(h,m_height,m_count,10);
            m_flags = U.ar_add(f0,m_flags,m_count,10);
            // The post-increment returns the new slot's position, which is the old count.
            index = m_count++;
        }
        return index;
    }

    public int put(int id,int version,int w,int h,int f0)
    {
        int index = indexOf(id,w,h,f0);
        // When the key is new, add repeats the lookup before appending, so the result is the same
        // as calling add directly.
        return index==-1?add(id,version,w,h,f0):index;
    }

    public void truncate()
    {
        // All five arrays are resized together, and the check uses m_id's length for all of them.
        // Nothing happens when the list was never filled or is already exact.
        if(m_id!=null && m_id.length!=m_count)
        {
            m_id=U.ar_resize(m_id,m_count);
            m_version=U.ar_resize(m_version,m_count);
            m_width=U.ar_resize(m_width,m_count);
            m_height=U.ar_resize(m_height,m_count);
            m_flags=U.ar_resize(m_flags,m_count);
        }
    }

    public int getId(int index)
    {
        return m_id[index];
    }
   
    public int getVersion(int index)
    {
        return m_version[index];
    }

    public int getWidth(int index)
    {
        return m_width[index];
    }

    public int getHeight(int index)
    {
        return m_height[index];
    }
   
    public int getFlags(int index)
    {
        // Masking with 0xFF returns the flags as 0 to 255 rather than a sign-extended value, so a
        // stored byte of 0x80 reads as 128, not -128.
        return m_flags[index] & 0xFF;
    }

    /**
     * The array getters return the backing arrays themselves, so writes into them change this
     * object, and the arrays may hold slots past count().
     */
    public int[] getId()
    {
        return m_id;
    }
   
    public int[] getVersion()
    {
        return m_version;
    }
   
    public short[] getWidth()
    {
        return m_width;
    }
   
    public short[] getHeight()
    {
        return m_height;
    }

    public void save(DataOutputStream dos) throws IOException
    {
        // Trims first so that the arrays match m_count. The count goes out as 16 bits and load
        // reads it as unsigned, so only counts from 0 to 65535 round-trip.
        truncate();

        dos.writeShort(m_count);
        // An empty list writes just the two count bytes.
        if(m_count > 0)
        {
            U.writeIntArray(dos, m_id, m_count);
            U.writeIntArray(dos, m_version, m_count);
            U.writeShortArray(dos, m_width, m_count);
            U.writeShortArray(dos, m_height, m_count);
            U.writeByteArray(dos, m_flags, m_count);
        }
    }

    public void load(DataInputStream dis) throws IOException
    {
        // Replaces the current entries rather than merging with them; each array is sized exactly
        // to the count that was read.
        m_count = dis.readUnsignedShort();
        if(m_count>0)
        {
            m_id = U.readIntArray(dis,m_count);
            m_version = U.readIntArray(dis, m_count);
            m_width = U.readShortArray(dis, m_count);
            m_height = U.readShortArray(dis, m_count);
            m_flags = U.readByteArray(dis, m_count);
        }
        else
        {
            m_id=null;
            m_version=null;
            m_width=null;
            m_height=null;
            m_flags=null;
        }
    }
   
    /**
     * Every packed entry is put with the same caller-supplied flags, and entries already present
     * by key are left as they are.
     */
    public void use(cFilesInfoPacked info, int flags)
    {
        if (info == null)
            return;
        int count = info.count();
        for(int i = 0 ; i < count ; i++)
        {
            this.put(info.getFileId(i),info.getFileVersion(i),info.getFileWidth(i),info.getFileHeight(i),flags);
        }
    }
   
    public void use(cFilesInfo info)
    {
        if (info == null)
            return;
        int count = info.count();
        for(int i = 0 ; i < count ; i++)
        {
            this.put(info.getId(i),info.getVersion(i),info.getWidth(i),info.getHeight(i),info.getFlags(i));
        }
    }

    public void use(cFilesInfoEx info)
    {
        if(info != null && info!=null)
        {
			int m_count=info.m_count;
			for(int i=0;i<m_count;i++)
			{
			    // Reads the cFilesInfoEx fields directly and drops objId, so Ex entries that
			    // differ only by objId collapse into one entry here.
			    put(info.m_id[i],info.m_version[i],info.m_width[i],info.m_height[i],info.m_flags[i]);
			}
        }
    }

    public byte[] getBytes() throws IOException
    {
        // Serialises through save, which also trims this object's arrays as a side effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);
        save(daos);
        if (baos.size() == 0)
            return null;
        else
            return baos.toByteArray();
    }
   
    public cFilesInfo(String meta)
    {
        cFilesInfoEx _info = null;
        try {
            _info = cFilesInfoEx.create(meta);
        } catch (IOException e) {
            e.printStackTrace();

            try {
                _info = cFilesInfoEx.create(meta);
            } catch (IOException e1) {
                ;
            }
        }
        use(_info);
    }
   
   
    public cFilesInfo filterCached() {
        cFilesInfo cached = new cFilesInfo();
        for(int count = this.count(), i = 0; i < count; ++i) {
            int flags;
            // 32 equals cFileProps.F_CACHED (0x20), so only entries whose stored flag byte has the
            // cached bit are copied. They go into a new list through put.
            if (((flags = getFlags(i)) & 32) != 0)
                cached.put(getId(i), getVersion(i), getWidth(i),getHeight(i), flags);
        }
        return cached;
    }   
}
