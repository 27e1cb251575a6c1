/*
 * Describes one resource: an id kept by cId, plus version, width and height, and a single int of
 * bit flags. The low bits of the flag word hold a type code, a size mode, cache and residency
 * bits, and animation and quality bits. The bits from 0x40000 up hold request state (processing,
 * queried, load failures). Boolean accessors and setters read or change one bit each through
 * _hasFlag and _setFlag. setType and setSizeMode replace a multi-bit field, and getMainFlags drops
 * the request bits.
 */
package alroLia.common.utils;

import alroLia.common.struc.cId;

/**
 * The cFileProps class.
 * Describe resource properties
 */
public class cFileProps extends cId
{
    /* File Type */
    public static final int MASK_TYPE= 0x03;
   
    /**
     * Type codes use the two bits of MASK_TYPE. setType stores them and getTypeFlag reads them
     * back, so a value of 0 means no type bit is set.
     */
    public static final int F_TYPE_IMAGE    = 0x01;
    public static final int F_TYPE_IMAGES   = 0x02;
    public static final int F_TYPE_BINARY   = 0x03;

    /**
     * F_ANIM (0x10000) and F_QUALITY (0x20000) lie inside MASK_MAIN_FLAGS, so getMainFlags keeps
     * them.
     */
    public static final int F_ANIM   = 0x10000;

    public static final int F_QUALITY   = 0x20000;
    
    /* Load flags */
    public static final int MASK_CACHE_FLAGS        = 0x0020;
    /**
     * The size mode covers bits 0x08 and 0x10, so it has four values: 0x00, 0x08, 0x10 and 0x18.
     * setSizeMode expects the value already in these bit positions; for example, setSizeMode(3)
     * stores 3 & 0x18 = 0.
     */
    public static final int MASK_SIZE_MODE          = 0x0000000000000018;
    
    public static final int F_CACHED                = 0x0000000000000020;
    public static final int F_RESIDENT_OBJECT       = 0x0000000000000040;
    public static final int F_RESIDENT_BYTES        = 0x0000000000000080;
   
    /* Request flags */
    public static final int F_PROCESSING			= 0x40000;
    public static final int F_QUERIED               = 0x80000;
    public static final int F_LOAD_FROM_CACHE_FAIL  = 0x100000;
    public static final int F_LOAD_FROM_SERVER_FAIL = 0x200000;
   
    /**
     * 0x3FFFF keeps bits 0 to 17, which cover type, size mode, cache, resident, anim and quality.
     * It drops every request flag from 0x40000 up, so flags 0x80021 give getMainFlags() = 0x21.
     */
    public static final int MASK_MAIN_FLAGS = 0x3FFFF;

    /**
     * The flags are stored exactly as passed, with no masking, so request bits given here stay
     * set.
     */
    public cFileProps(int id, int version, int width, int height, int flags)
    {
        super(id);
        m_version = version;
        m_width = width;
        m_height = height;
        m_flags = flags;
    }

    private int m_flags;
   
    public final int getFlags()
    {
        return m_flags;
    }
   
    public final int getMainFlags()
    {
        return m_flags & MASK_MAIN_FLAGS;
    }
   
    public final boolean _hasFlag(int flag)
    {
        // With a multi-bit argument this is true when any one of those bits is set; for example,
        // _hasFlag(MASK_SIZE_MODE) is true for size mode 0x08.
        return (m_flags & flag) != 0;
    }

    /**
     * Sets or clears every bit of the flag argument at once, and leaves all other bits unchanged.
     */
    public final void _setFlag(int flag, boolean value)
    {
        if(value)
            m_flags |= flag;
        else
            m_flags &= ~flag;
    }

    /**
     * Only ORs bits in and never clears any, so it cannot replace the whole flag word.
     */
    public final void _setFlags(int flags)
    {
        m_flags |= flags;
    }

    public final void _orFlags(int flags)
    {
        // ORing m_flags into itself adds nothing, so this has the same effect as _setFlags(flags).
        _setFlags(m_flags | flags);
    }

    public final void _andFlag(int flags)
    {
        // Since _setFlags only ORs, the mask is applied to m_flags directly so bits can be cleared.
        m_flags &= flags;
    }
   
    // main
    public final boolean isCached()
    {
        return _hasFlag(F_CACHED);
    }

    public final int getTypeFlag()
    {
        return m_flags & MASK_TYPE;
    }

    public final int getSizeMode()
    {
        return m_flags & MASK_SIZE_MODE;
    }

    /**
     * Version, width and height are public fields, so callers can change them directly as well as
     * read them through the getters.
     */
    public int m_version;

    public int getVersion()
    {
        return m_version;
    }

    public int m_width;

    public int getWidth()
    {
        return m_width;
    }

    public int m_height;

    public int getHeight()
    {
        return m_height;
    }

    public final boolean isResidentObject()
    {
        return _hasFlag(F_RESIDENT_OBJECT);
    }

    public final boolean isResidentBytes()
    {
        return _hasFlag(F_RESIDENT_BYTES);
    }

   
    // request
    public final boolean isProcessing()
    {
        return _hasFlag(F_PROCESSING);
    }
   
    public final boolean isQueried()
    {
        return _hasFlag(F_QUERIED);
    }

    public final boolean isLoadFromCacheFail()
    {
        return _hasFlag(F_LOAD_FROM_CACHE_FAIL);
    }
   
    public final boolean isLoadFromServerFail()
    {
        return _hasFlag(F_LOAD_FROM_SERVER_FAIL);
    }

    public final boolean isQuality()
    {
        return _hasFlag(F_QUALITY);
    }

    public final boolean isAnim()
    {
        return _hasFlag(F_ANIM);
    }

    public final void setCached(boolean isCached)
    {
        _setFlag(F_CACHED, isCached);
    }

    public final void setType(int type)
    {
        // & binds tighter than |, so this is (m_flags & ~MASK_TYPE) | (type & MASK_TYPE). For
        // example, flags 0x21 with setType(2) become 0x22.
        m_flags = m_flags & ~MASK_TYPE | type & MASK_TYPE;
    }

    public final void setSizeMode(int sizeMode)
    {
        // This clears both size bits and then ORs in the new ones masked to 0x18, so bits of
        // sizeMode outside that mask are ignored.
        m_flags = m_flags & ~MASK_SIZE_MODE | sizeMode & MASK_SIZE_MODE;
    }

    public final void setResidentObject(boolean isResidentObject)
    {
        _setFlag(F_RESIDENT_OBJECT, isResidentObject);
    }

    public final void setResidentBytes(boolean isResidentBytes)
    {
        _setFlag(F_RESIDENT_BYTES, isResidentBytes);
    }

    // request
    public final void setProcessing(boolean m_processing)
    {
        _setFlag(F_PROCESSING, m_processing);
    }

    public final void setQueried(boolean isQueried)
    {
        _setFlag(F_QUERIED, isQueried);
    }

    public final void setLoadFromCacheFail(boolean isLoadFromCacheError)
    {
        _setFlag(F_LOAD_FROM_CACHE_FAIL, isLoadFromCacheError);
    }

    public final void setLoadFromServerFail(boolean isLoadFromServerError)
    {
        _setFlag(F_LOAD_FROM_SERVER_FAIL, isLoadFromServerError);
    }

    public final void setQuality(boolean m_isQuality)
    {
        _setFlag(F_QUALITY, m_isQuality);
    }

    public final void setAnim(boolean isAnim)
    {
        _setFlag(F_ANIM, isAnim);
    }
}
