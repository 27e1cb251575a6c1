/*
 * Builds a raster font from a binary header that names three cached files (glyph definitions, a
 * character table and the glyph image) and registers all three with the file cache. The font
 * counts as prepared once the definitions, the table and the image bytes can all be fetched.
 * Characters map to glyph indexes through a two-level block table. Widths and source rectangles
 * come from the definitions, and drawing copies that rectangle out of the image. The image is
 * fetched on first draw and dropped by reduceCachedObjsUse, while release unregisters the files
 * and only acts the first time.
 */
package alroLia.common.objs.font;

import client.IGraphics;
import client.IImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.utils.Fn;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cFilesInfoEx;

public class cRasterFont extends cFont {
    // id
    int m_id;

    // obj manager
    cFileCache m_man;

    // file ids
    int m_imgFileId, m_defFileId, m_tblFileId;

    // file indexes
    int m_imgFileIndex = -1, m_defFileIndex = -1, m_tblFileIndex = -1;

    /**
     * Character table: two count bytes, then block numbers, then blocks of 128 glyph indexes.
     */
    byte[] m_tbl;
    /**
     * Loaded only on first draw, and cleared again by reduceCachedObjsUse and release.
     */
    IImage m_image;
    cRasterFontCoords m_def;
    /**
     * Set by the first release so that a second call only traces.
     */
    boolean released;
    /**
     * Once true, prepare returns without fetching again; release sets it back to false.
     */
    boolean prepared;

    /**
     * Reads the header, registers the three files, then calls prepare, so the font is usable at
     * once only if every file is already available.
     */
    public cRasterFont(cFileCache manager, byte[] src, int id, boolean isScaled) throws IOException {
        m_id = id;
        m_man = manager;

        // header
        ByteArrayInputStream bais = new ByteArrayInputStream(src);
        DataInputStream dis = new DataInputStream(bais);

        // magic
        int magic = dis.readInt();
        // A header without the expected four-byte tag is rejected before any file is registered.
        if (magic != 0x52464E54) {
            throw new IOException("invalid rfnt file format");
        }

        // file-ids
        m_imgFileId = dis.readInt();
        m_defFileId = dis.readInt();
        m_tblFileId = dis.readInt();

        // params
        m_height = dis.readUnsignedByte(); // font height
        m_topline = dis.readUnsignedByte();
        m_baseline = dis.readUnsignedByte(); // font baseline
        m_spaceSize = dis.readUnsignedByte(); // space size
        // Pitches are stored as signed bytes less one, so a stored 2 gives 3 and a stored -1 gives
        // 0.
        m_dx = dis.readByte() + 1; // char pitch
        m_dy = dis.readByte() + 1; // line pitch

        // register files
        int flag = isScaled ? 32 : 0;
        // The same scaled bit (32) is ORed into each registration; the definitions use 0xc0 and
        // the other two use 0x80.
        m_defFileIndex = m_man.register(m_defFileId, 0, 0, 0, flag | 0xc0);
        m_tblFileIndex = m_man.register(m_tblFileId, 0, 0, 0, flag | 0x80);
        m_imgFileIndex = m_man.register(m_imgFileId, 0, 0, 0, flag | 0x80);

        // update font prepared state
        prepare();
    }

    @Override
    public void useFiles(cFilesInfo filesInfo) {
        filesInfo.add(m_defFileId, 0, 0, 0, 0);
        filesInfo.add(m_tblFileId, 0, 0, 0, 0);
        filesInfo.add(m_imgFileId, 0, 0, 0, 0);
    }


    @Override
    public void useFiles(cFilesInfoEx filesInfo) {
        filesInfo.add(m_defFileId, -1, 0, 0, 0, 0);
        filesInfo.add(m_tblFileId, -1, 0, 0, 0, 0);
        filesInfo.add(m_imgFileId, -1, 0, 0, 0, 0);
    }

    @Override
    public void reduceCachedObjsUse() {
        m_image = null;
    }

    private void loadImage() {
        // When no renderable comes back, m_image stays null and the next draw tries again.
        IRenderable rb = Fn.getRenderable(m_man, m_imgFileIndex, null);
        if (rb != null) {
            m_image = rb.getImage();
        }
    }

    @Override
    public boolean prepare() {
        boolean res = true;
        if (!prepared) {
            m_def = Fn.getFndDef(m_man, m_defFileIndex);
            m_tbl = Fn.getFileBytes(m_man, m_tblFileIndex);
            // The image bytes are fetched only to check that they exist; they are not kept.
            byte b[] = Fn.getFileBytes(m_man, m_imgFileIndex);
            res = m_def != null && m_tbl != null && b != null;
            prepared = res;
            res = prepared;
        }
        return res;
    }

    @Override
    public void release() {
        if (released) {
            TRACE.trace(" ERROR !!!!!!******** ALREADY RELEASE FONT  id=" + m_id + " height=" + m_height);
        } else {
            TRACE.trace(" **** RELEASE FONT  id=" + m_id + " height=" + m_height);
            m_image = null;
            m_def = null;
            m_tbl = null;
            m_man.unregister(m_imgFileIndex);
            m_man.unregister(m_tblFileIndex);
            m_man.unregister(m_defFileIndex);
            prepared = false;
            released = true;
        }
    }

    @Override
    public Object getThis() {
        return this;
    }

    // ------------------------------------------------------------------------
    // Chars processing
    // ------------------------------------------------------------------------

    // returns -1 if char is not supported
    @Override
    public int charIndex(char ch) {
        int index = -1;
        if (m_tbl != null) {
            // The top bits of the char pick a table entry and the low 7 bits pick a slot in a
            // 128-wide block; for 'A' (65) addr is 0 and offset is 65.
            int addr = ch >>> 7;
            // Block count from the first two table bytes, read as an unsigned big-endian value.
            int count = ((m_tbl[0] & 0xff) << 8) + (m_tbl[1] & 0xff);
            if (addr <= count) {
                int offset = ch & 0x7F;
                // The byte is read signed, so 0xFF gives -1, which means the range has no block
                // and the method returns -1.
                int blockNo = m_tbl[addr + 2];
                if (blockNo != -1) {
                    // Blocks begin right after the count+1 block-number bytes, that is at count+3,
                    // so block 2 slot 65 is at 256+count+3+65.
                    index = m_tbl[(blockNo << 7) + count + 3 + offset] & 0xff;
                    // The entries 0xFF and 0xFE both mean unsupported.
                    if (index != 0xff && index != 0xFE) {
                        return index;
                    }
                    return -1;
                }
                return index;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final int _charWidth(int charIndex) {
        // Needs m_def, so the font must be prepared; index -1 has zero width.
        return charIndex != -1 ? m_def.charW[charIndex] : 0;
    }

    @Override
    public final int _drawChar(int charIndex, IGraphics g, int x, int y) {
        int w = 0;
        if (charIndex != -1) {
            if (m_image == null) {
                loadImage();
            }
            w = m_def.charW[charIndex];
            // Draws with the glyph's left edge at x and returns its width so the caller can move
            // on.
            g._drawSubimage(m_image, m_def.charX[charIndex], m_def.charY[charIndex], w, m_def.charH, x, y);
        }
        return w;
    }

    @Override
    public final int _drawCharR(int charIndex, IGraphics g, int x, int y) {
        int w = 0;
        if (charIndex != -1) {
            if (m_image == null) {
                loadImage();
            }
            w = m_def.charW[charIndex];
            // Right-aligned: the glyph ends at x, and the caller steps left by the returned width.
            g._drawSubimage(m_image, m_def.charX[charIndex], m_def.charY[charIndex], w, m_def.charH, x - w, y);
        }
        return w;
    }

}
