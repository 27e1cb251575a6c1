package alroLia.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The cFilesInfoEx class.
 * 
 */
public class cFilesInfoEx
{
    int m_count;
    int[] m_id;
    short[] m_objId;
    int[] m_version;
    short[] m_width;
    short[] m_height;
    byte[] m_flags;

    public cFilesInfoEx()
    {
       
    }

    public int count()
    {
        return m_count;
    }

    public boolean hasId(int id)
    {
        return U.ar_indexOf(id,m_id,m_count)!=-1;
    }

    /**
     * True only when some entry with this id has an objId other than -1.
     */
    public boolean hasIdWithObj(int id)
    {
        boolean b = false;
        for (int i = 0; i < m_count; ++i)
        {
            if (m_id[i] == id && m_objId[i]!=-1)
            {
                b=true;
                break;
            }
        }
        return b;
    }
   
    /**
     * objId is compared after the short is widened to int, so callers should pass values that fit
     * in a short.
     */
    public int indexOf(int id,int objId)
    {
        for(int i  = 0 ; i < m_count ; i++)
            if(m_id[i] == id && m_objId[i] == objId)
                return i;
        return -1;
    }
   
    /**
     * Appends without any duplicate check and returns the new slot index, which is the old count.
     */
    public int _add(int id,int objId,int version,int w,int h,int f0)
    {
        m_id = U.ar_add(id,m_id,m_count,10);
        m_objId = U.ar_add(objId,m_objId,m_count,10);
        m_version = U.ar_add(version,m_version,m_count,10);
        m_width = U.ar_add(w,m_width,m_count,10);
        m_height = U.ar_add(h,m_height,m_count,10);
        m_flags = U.ar_add(f0,m_flags,m_count,10);
        return m_count++;
    }
   
    /**
     * Always appends through _add, even when the key already exists; put is the path that reuses
     * an existing entry.
     */
    public int add(int id,int objId,int version,int w,int h,int f0)
    {
        indexOf(id,objId);

        return _add(id,objId,version,w,h,f0);
    }

    public int put(int id,int objId,int version,int w,int h,int f0)
    {
        int index = indexOf(id,objId);
        return index==-1?add(id,objId,version,w,h,f0):index;
    }

    public void _truncate()
    {
        if(m_id!=null && m_id.length!=m_count)
        {
            m_id=U.ar_resize(m_id,m_count);
            m_objId=U.ar_resize(m_objId,m_count);
            m_version=U.ar_resize(m_version,m_count);
            m_width=U.ar_resize(m_width,m_count);
            m_height=U.ar_resize(m_height,m_count);
            m_flags=U.ar_resize(m_flags,m_count);
        }
    }

    public void truncate()
    {
        _truncate();
    }

    /**
     * An index of -1 maps to -1, so an indexOf result can be passed straight in. Any other index
     * is used as given.
     */
    public int getId(int index)
    {
        return index!=-1?m_id[index]:-1;
    }
   
    public int getObjId(int index)
    {
        return index!=-1?m_objId[index]:-1;
    }
   
    public int getWidth(int index)
    {
        return index!=-1?m_width[index]:-1;
    }

    public int getHeight(int index)
    {
        return index!=-1?m_height[index]:-1;
    }
   
    /**
     * Returns the byte sign-extended, unlike cFilesInfo.getFlags; a stored 0x80 gives -128, and a
     * stored 0xFF gives -1, the same value as a missing index.
     */
    public int getFlag(int index)
    {
        return index!=-1?m_flags[index]:-1;
    }

    public int[] getId()
    {
        return m_id;
    }

    public short[] getObjId()
    {
        return m_objId;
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
        truncate();
        
        // The field order here must match load exactly, because the stream carries no field tags.
        dos.writeShort(m_count);
        if(m_count>0)
        {
            U.writeIntArray(dos,m_id,m_count);
            U.writeShortArray(dos,m_objId,m_count);
            U.writeIntArray(dos,m_version,m_count);
            U.writeShortArray(dos,m_width,m_count);
            U.writeShortArray(dos,m_height,m_count);
            U.writeByteArray(dos, m_flags, m_count);
        }
    }

    public void load(DataInputStream dis) throws IOException
    {
        m_count = dis.readUnsignedShort();
        if(m_count>0)
        {
            m_id = U.readIntArray(dis,m_count);
            m_objId = U.readShortArray(dis,m_count);
            m_version = U.readIntArray(dis, m_count);
            m_width = U.readShortArray(dis, m_count);
            m_height = U.readShortArray(dis, m_count);
            m_flags = U.readByteArray(dis, m_count);
        }
        else
        {
            m_id=null;
            m_objId=null;
            m_version=null;
            m_width=null;
            m_height=null;
            m_flags=null;
        }
    }
      
    /**
     * Returns an empty string when there are no entries or when writing fails. Otherwise the saved
     * bytes are padded to an even length and framed by a 4-byte length. For one entry, save writes
     * 2+4+2+4+2+2+1 = 17 bytes, which are padded to 18; the framed data is 22 bytes and records a
     * length of 18.
     */
    public String toMetaString() {
        String meta;
        truncate();
        if (count() == 0) {
            meta = "";
        } else {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream bodyOut = new DataOutputStream(body);
                this.save(bodyOut);
                // pad the saved data to an even length
                if ((body.size()&1) == 1)
                    bodyOut.write(0);
                byte[] bytes = body.toByteArray();
                ByteArrayOutputStream framed = new ByteArrayOutputStream();
                DataOutputStream framedOut = new DataOutputStream(framed);
                framedOut.writeInt(bytes.length);
                framedOut.write(bytes);
                bytes = framed.toByteArray();
                framed.reset();
                meta = "\ue300" + U.fromBytes(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                meta = "";
            }
        }
        return meta;
    }

    public static cFilesInfoEx create(String meta) throws IOException
    {
        int length=meta==null?0:meta.length();
        int isMeta=0;
        if (length > 0 && meta.charAt(0) == '\ue300') {
            isMeta = 1;
        }
        if (isMeta != 0) {
            cFilesInfoEx info = new cFilesInfoEx(meta);
            return info;
        }
        return null;
    }

    private cFilesInfoEx(String meta) throws IOException
    {
        // chars 1..2 hold the byte length of the data that starts at char 3
        byte[] lengthBytes = U.toBytes(meta.substring(1, 3));
        // The end index is length/2 + 3, exclusive. A recorded length of 18 takes substring(3,
        // 12), which is chars 3 to 11, and that division is why toMetaString keeps the length
        // even.
        byte[] data = U.toBytes(meta.substring(3, U.readInt(lengthBytes, 0) / 2 + 3));
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        this.load(dis);
    }
}
