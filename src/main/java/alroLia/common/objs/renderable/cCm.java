/*
 * Parses a binary container of named objects into parallel arrays and draws them. Each object maps
 * to a 16-bit gid whose top two bits pick its kind: a rectangle cut from one of the container's
 * image files, a frame made of gids at offsets, or an animation that cycles through gids at a
 * frame time. renderGid follows this tree recursively and draws only the rectangles. The
 * constructor registers every image file with the file cache, and release unregisters them. _objId
 * and _nextAnimTime are static, so all instances share them.
 */
package alroLia.common.objs.renderable;

import client.IGraphics;
import client.IImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import alroLia.common.utils.Fn;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cFileCache;

public class cCm implements IRenderable {

    public static final int TAG = 1129127968;

    /**
     * Cache that supplies the image file renderables, and null when images are not registered.
     */
    cFileCache m_fileCache;

    public static final int F_OBJ_X0        = 0x01;
    public static final int F_OBJ_Y0        = 0x02;
    public static final int F_OBJ_W         = 0x04;
    public static final int F_OBJ_H         = 0x08;
    public static final int F_OBJ_STATIC    = 0x10;
    public static final int F_OBJ_STATIC_DEFAULT = 0x20;
    public static final int F_IMG_TRANSFORM = 0x40;

    /**
     * Per-object arrays indexed by object id. A coordinate or size array stays null when the file
     * stores one default value for all objects instead.
     */
    public int objCount;
    public String[] objNames;
    public short[] objGid;
    public short[] objX0;
    public short[] objY0;
    public short[] objW;
    public short[] objH;
    /**
     * One bit per object, 32 objects per int; a set bit marks the object as static, with no
     * animation.
     */
    public int[] objStatic;
    public int objX0_default;
    public int objY0_default;
    public int objW_default;
    public int objH_default;
    public boolean objStatic_default;

    final int imgFileCount;
    int[] imgFileIds;
    byte[] imgTransform;
    /**
     * Cache indexes of the image files in imgFileIds order; null until registered or after
     * release.
     */
    short[] imgFileIndexes;

    public boolean m_singleImage;
    /**
     * Per-rectangle image file index, present only when there is more than one image file;
     * otherwise every rectangle uses image 0.
     */
    public byte[] m_subImage;
    public short[] m_subX;
    public short[] m_subY;
    public short[] m_subW;
    public short[] m_subH;

    /**
     * Offsets into the frame part arrays: frame k uses parts first[k] up to but not including
     * first[k+1], so {0,2,5} gives frame 0 parts 0-1 and frame 1 parts 2-4.
     */
    public short[] m_framePartFirst;
    public short[] m_framePartGid;
    public short[] m_framePartX;
    public short[] m_framePartY;

    public int m_animFrameTimeDefault;
    /**
     * Per-animation frame time in units of 100 ms, read only when the default time is 0; for
     * example, a byte of 3 means 300 ms.
     */
    public byte[] m_animFrameTime;
    public short[] m_animPartFirst;
    public short[] m_animPartGid;

    public static final int GIDTYPE_SUB     = 0x0000;
    public static final int GIDTYPE_FRAME   = 0x4000;
    public static final int GIDTYPE_ANIM    = 0x8000;
    /**
     * A gid read through a short is sign-extended, but masking still works: (short)0x8005 masks to
     * type 0x8000 and index 5.
     */
    public static final int MASK_GID_TYPE   = 0xC000;
    public static final int MASK_GID_INDEX  = 0x3FFF;

    /**
     * Object id of the most recent render call, used only to name the object in failure traces.
     */
    public static int _objId;
    /**
     * Shortest frame time drawn so far; renderGid lowers it and never raises it.
     */
    public static long _nextAnimTime = Long.MAX_VALUE;

    /**
     * Set while a retry runs, so that a failure inside a retry does not start another one.
     */
    private boolean m_retrying;

    public cCm(final cFileCache fileCache, final byte[] data, boolean singleFile) throws IOException
    {
        m_fileCache = fileCache;

        final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

        // The tag is read only to move past it; it is not checked against TAG.
        dis.readInt(); // tag

        int f = dis.readUnsignedByte();

        objCount = dis.readUnsignedShort();

        objNames = U.readStringArray(dis, objCount);
        objGid = U.readShortArray(dis, objCount);
        if ((f & F_OBJ_X0) != 0) {
            objX0 = U.readShortArray(dis, objCount);
        } else {
            // Origin defaults are read as signed shorts, and the size defaults below as unsigned
            // shorts.
            objX0_default = dis.readShort();
        }
        if ((f & F_OBJ_Y0) != 0) {
            objY0 = U.readShortArray(dis, objCount);
        } else {
            objY0_default = dis.readShort();
        }
        if ((f & F_OBJ_W) != 0) {
            objW = U.readShortArray(dis, objCount);
        } else {
            objW_default = dis.readUnsignedShort();
        }
        if ((f & F_OBJ_H) != 0) {
            objH = U.readShortArray(dis, objCount);
        } else {
            objH_default = dis.readUnsignedShort();
        }
        if ((f & F_OBJ_STATIC) != 0) {
            // Bits are packed 32 to an int, so 40 objects need (40+31)/32 = 2 ints.
            objStatic = U.readIntArray(dis, (objCount+31)/32);
        } else {
            objStatic_default = (f&F_OBJ_STATIC_DEFAULT) == F_OBJ_STATIC_DEFAULT;
        }

        imgFileCount = dis.readUnsignedShort();
        imgFileIds = U.readIntArray(dis, imgFileCount);
        if ((f & F_IMG_TRANSFORM) != 0) {
            imgTransform = U.readByteArray(dis, imgFileCount);
        }

        m_singleImage = imgFileCount == 1;

        final int subgidCount = dis.readUnsignedShort();
        if (imgFileCount > 1) {
            m_subImage = U.readByteArray(dis, subgidCount);
        }
        m_subX = U.readShortArray(dis, subgidCount);
        m_subY = U.readShortArray(dis, subgidCount);
        m_subW = U.readShortArray(dis, subgidCount);
        m_subH = U.readShortArray(dis, subgidCount);

        final int framegidNo = dis.readUnsignedShort();
        int frameDataLen = 0;
        if (framegidNo > 0) {
            m_framePartFirst = U.readShortArray(dis, framegidNo+1);
            // The extra final offset gives the total number of parts stored after the offset
            // table.
            frameDataLen = m_framePartFirst[framegidNo];
        }
        m_framePartGid = U.readShortArray(dis, frameDataLen);
        m_framePartX = U.readShortArray(dis, frameDataLen);
        m_framePartY = U.readShortArray(dis, frameDataLen);

        final int animgidNo = dis.readUnsignedShort();
        m_animFrameTimeDefault = dis.readUnsignedShort();
        // A nonzero default frame time applies to every animation, and then the per-animation byte
        // table is absent from the stream.
        if (m_animFrameTimeDefault == 0) {
            m_animFrameTime = U.readByteArray(dis, animgidNo);
        }
        int animDataLen = 0;
        if (animgidNo > 0) {
            m_animPartFirst = U.readShortArray(dis, animgidNo+1);
            animDataLen = m_animPartFirst[animgidNo];
        }
        m_animPartGid = U.readShortArray(dis, animDataLen);

        // Without a cache, imgFileIndexes stays null, and each rectangle draw only logs a failure.
        if (m_fileCache != null) {
            int cacheFlags = singleFile ? 32 : 0;
            imgFileIndexes = U.ar_resize(imgFileIndexes, imgFileCount, -1);
            for (int i = 0; i < imgFileCount; i++) {
                imgFileIndexes[i] = (short) m_fileCache.register(imgFileIds[i], 0, 0, 0, cacheFlags);
            }
        }
    }

    public Object getThis()
    {
        return this;
    }

    public void release()
    {
        // The field is cleared before unregistering, so a repeated release does nothing.
        short[] fileindexes = imgFileIndexes;
        imgFileIndexes = null;
        if (fileindexes != null) {
            for (int i = 0; i < imgFileCount; i++) {
                m_fileCache.unregister(fileindexes[i]);
            }
        }
    }

    /**
     * Resolves one gid, adding the frame part offsets to ax and ay as it recurses until it reaches
     * rectangles; every failure is logged with the current object's name and retried once.
     */
    private void renderGid(final IGraphics g, int gid, int ax, int ay, int t) {
        IImage img = null;
        byte transform = (byte) (0);
        final int index = gid & MASK_GID_INDEX;
        if (index != -1) {
            switch (gid & MASK_GID_TYPE) {
            case GIDTYPE_SUB:
                try {
                    // The index is masked to an unsigned byte, so values 0..255 select an image
                    // file.
                    final int subgid_index = m_subImage == null ? 0 : m_subImage[index] & 0xFF;
                    if (imgFileIndexes == null) {
                        String obj_name = "";
                        try {
                            obj_name = objNames[_objId];
                        }
                        catch (Throwable T) {
                            T.printStackTrace();
                        }
                        TRACE.trace("FAIL render obj_name : " + obj_name + " " + "imgFileIndexes is null");
                        break;
                    }
                    final short fltImg = imgFileIndexes[subgid_index];
                    IRenderable renderable = Fn.getRenderable(m_fileCache, fltImg, null);
                    if (renderable != null) {
                        img = renderable.getImage();
                        if (img != null) {
                            if (imgTransform != null)
                                transform = imgTransform[subgid_index];
                            final int x = m_subX[index], y = m_subY[index], w = m_subW[index], h = m_subH[index];
                            try  {
                                g._drawSubimage(img, x, y, w, h, ax, ay, transform);
                            } catch (Throwable T) {
                                T.printStackTrace();
                            }
                        }
                    }
                }
                catch (Throwable t1) {
                    t1.printStackTrace();
                    String obj_name0 = "";
                    try {
                        obj_name0 = objNames[_objId];
                    }
                    catch (Throwable T0) {
                        T0.printStackTrace();
                    }
                    TRACE.trace("FAIL render obj_name : " + obj_name0);
                    retryRenderGid(g, gid, ax, ay, t);
                }
                break;
            case GIDTYPE_FRAME:
                try {
                    final int gidFrameFirst = m_framePartFirst[index];
                    final int gidFrameLast = m_framePartFirst[index + 1];
                    for (int i = gidFrameFirst; i < gidFrameLast; ++i)
                        renderGid(g, m_framePartGid[i], ax + m_framePartX[i], ay + m_framePartY[i], t);
                }
                catch (Throwable tt) {
                    tt.printStackTrace();
                    String obj_name1 = "";
                    try {
                        obj_name1 = objNames[_objId];
                    }
                    catch (Throwable T1) {
                        T1.printStackTrace();
                    }
                    TRACE.trace("FAIL render obj_name : " + obj_name1);
                    retryRenderGid(g, gid, ax, ay, t);
                }
                break;
            case GIDTYPE_ANIM:
                try {
                    final int gidAnimFirst = m_animPartFirst[index];
                    final int gidAnimNo = m_animPartFirst[index + 1] - gidAnimFirst;
                    if (gidAnimNo > 0) {
                        // For example, with t=750, a frame time of 300 and 4 frames, this selects
                        // frame (750/300)%4 = 2.
                        final int frameTime = m_animFrameTimeDefault > 0 ? m_animFrameTimeDefault : (m_animFrameTime[index] & 0xFF) * 100;
                        int frame = (t / frameTime) % gidAnimNo;
                        final int gidAnim = m_animPartGid[gidAnimFirst + frame];
                        renderGid(g, gidAnim, ax, ay, t);
                        if (frameTime < _nextAnimTime) {
                            _nextAnimTime = frameTime;
                        }
                    }
                }
                catch (Throwable T3) {
                    T3.printStackTrace();
                    String obj_name2 = "";
                    try {
                        obj_name2 = objNames[_objId];
                    }
                    catch (Throwable T4) {
                        T4.printStackTrace();
                    }
                    TRACE.trace("FAIL render obj_name : " + obj_name2);
                    retryRenderGid(g, gid, ax, ay, t);
                }
                break;
            }
        }
    }

    private void retryRenderGid(final IGraphics g, int gid, int ax, int ay, int t) {
        // Keeps retries to one at a time per instance, and any exception from the retry is
        // dropped.
        if (m_retrying) {
            return;
        }
        m_retrying = true;
        try {
            renderGid(g, gid, ax, ay, t);
        }
        catch (Throwable e) {
        }
        finally {
            m_retrying = false;
        }
    }

    public void render(final IGraphics g, final int objId, final int t, final int x, final int y)
    {
        // Ids outside 0..objCount-1 draw nothing.
        if (objId >= 0 && objId < objCount) {
            _objId = objId;
            final int gid = objGid[objId];
            renderGid(g, gid, x, y, t);
        }
    }

    public boolean hasAnimation(int objId) {
        // Reads the object's bit: id 37 is bit 5 of int 1. A clear bit, or a false default, means
        // it animates.
        return objStatic == null ? !objStatic_default : (objStatic[objId >>> 5] >>> (objId & 0x1F) & 0x01) == 0;
    }

    public boolean hasObjs() {
        return true;
    }

    public int idByName(final String name)
    {
        return idByName(name, -1);
    }

    /**
     * The hint is tried first as a fast path; otherwise the names are scanned from the end, so
     * with duplicate names the highest id wins.
     */
    public int idByName(final String name, int idxHint) {
        int i;
        if (idxHint != -1 && idxHint >= 0 && idxHint < objCount && objNames[idxHint].equals(name))
            return idxHint;

        for (i = objCount - 1; i >= 0; --i)
            if (objNames[i].equals(name))
                return i;

        return -1;
    }

    public String getName(int objId) {
        return objNames[objId];
    }

    public boolean hasCustomOrigin() {
        return true;
    }

    /**
     * The origin and size getters return the shared default when no per-object array was stored.
     */
    public int getX0(final int objId)
    {
        return objX0 == null ? objX0_default : objX0[objId];
    }


    public int getY0(final int objId)
    {
        return objY0 == null ? objY0_default : objY0[objId];
    }


    public int getWidth(final int objId)
    {
        return objW == null ? objW_default : objW[objId];
    }


    public int getHeight(final int objId)
    {
        return objH == null ? objH_default : objH[objId];
    }

    public int getAnimTime(int objId) {
        if (objId < 0 || objId >= objCount) {
            return 0;
        }
        try {
            final int gid = objGid[objId];
            if ((gid & MASK_GID_TYPE) == GIDTYPE_ANIM) {
                final int index = gid & MASK_GID_INDEX;
                final int gidAnimFirst = m_animPartFirst[index];
                final int gidAnimNo = m_animPartFirst[index + 1] - gidAnimFirst;
                // Length is frame time times frame count, for example 100 ms with 6 frames gives
                // 600; objects that are not animations give 0.
                return (m_animFrameTimeDefault > 0 ? m_animFrameTimeDefault : (m_animFrameTime[index] & 0xFF) * 100) * gidAnimNo;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            final int gid = objGid[objId];
            if ((gid & MASK_GID_TYPE) == GIDTYPE_ANIM) {
                final int index = gid & MASK_GID_INDEX;
                final int gidAnimFirst = m_animPartFirst[index];
                final int gidAnimNo = m_animPartFirst[index + 1] - gidAnimFirst;
                return (m_animFrameTimeDefault > 0 ? m_animFrameTimeDefault : (m_animFrameTime[index] & 0xFF) * 100) * gidAnimNo;
            }
        }
        return 0;
    }

    /**
     * Counts the gids in the object's animation, or returns 0 for any other kind.
     */
    public int getFrameCount(final int objId) {
        final int gid = objGid[objId];
        if ((gid & MASK_GID_TYPE) == GIDTYPE_ANIM) {
            final int index = gid & MASK_GID_INDEX;
            return m_animPartFirst[index + 1] - m_animPartFirst[index];
        }
        return 0;
    }

    /**
     * The container has no single image of its own; images are reached per rectangle through
     * imgFileIndexes.
     */
    public IImage getImage() {
        return null;
    }

    public void useRefered(int objId) {
        if (objId >= 0 && objId < objCount) {
            final int gid = objGid[objId];
            useReferedGid(gid);
        }
    }

    public boolean isSub(int gid) {
        return (gid & MASK_GID_TYPE) == GIDTYPE_SUB;
    }

    /**
     * The sub-gid getters mask off the type bits and read the rectangle tables directly.
     */
    public int getSubGid_ImgId(int gid) {
        int subgid_index = m_subImage == null ? 0 : m_subImage[gid & MASK_GID_INDEX] & 0xFF;
        return imgFileIds[subgid_index];
    }

    public int getSubGid_X(int gid) {
        return m_subX[gid & MASK_GID_INDEX];
    }

    public int getSubGid_Y(int gid) {
        return m_subY[gid & MASK_GID_INDEX];
    }

    public int getSubGid_W(int gid) {
        return m_subW[gid & MASK_GID_INDEX];
    }

    public int getSubGid_H(int gid) {
        return m_subH[gid & MASK_GID_INDEX];
    }

    /**
     * Walks the gid tree the same way as renderGid but only calls getImage on each image file
     * renderable it reaches; errors are logged and do not propagate.
     */
    public void useReferedGid(int gid) {
        final int index = gid & MASK_GID_INDEX;
        try {
            switch (gid & MASK_GID_TYPE) {
            case GIDTYPE_SUB:
                try {
                final int subgid_index = m_subImage == null ? 0 : m_subImage[index] & 0xFF;
                final short fltImg = imgFileIndexes[subgid_index];
                IRenderable renderable = Fn.getRenderable(m_fileCache, fltImg, null);
                if (renderable != null) {
                    renderable.getImage();
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case GIDTYPE_FRAME:
                {
                for (int i = m_framePartFirst[index], end = m_framePartFirst[index + 1]; i < end; ++i) {
                    useReferedGid(m_framePartGid[i]);
                }
                }
                break;
            case GIDTYPE_ANIM:
                {
                for (int i = m_animPartFirst[index], end = m_animPartFirst[index + 1]; i < end; ++i) {
                    useReferedGid(m_animPartGid[i]);
                }
                }
                break;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public int getObjGid(int objId) {
        // Returns -1 for ids outside 0..objCount-1.
        return objId >= 0 && objId < objCount ? objGid[objId] : -1;
    }
}
