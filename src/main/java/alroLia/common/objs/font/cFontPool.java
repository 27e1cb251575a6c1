/*
 * Acts as the registry shared by a style sheet's fontsets. It keeps named fonts with file ids, a
 * list of fontset font ids by which every cFontset indexes its font table, the cFontset objects
 * themselves, and the index of the current one. Lookups by name take an optional hint index that
 * is checked first; otherwise they scan from the end. The register and add methods append only
 * names not yet present. load and save persist the fontset font ids, the current index and each
 * fontset in that order, but not the named font list, which load clears through reset.
 */
package alroLia.common.objs.font;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.U;

public class cFontPool {
    private String[] m_fontName;

    private int[] m_fontFileId;

    private int m_fontCount;

    private String[] m_fontsetFontId;

    private int m_fontsetFontCount;

    private int m_fontsetIndex;

    /**
     * Holds cFontset instances; positions here are the fontset indexes used by fontsetGet and
     * m_fontsetIndex.
     */
    private final Vector m_fontsets = new Vector();

    private cStyleSheet m_styleSheet;

    public cFontPool(cStyleSheet styleSheet) {
        this.m_styleSheet = styleSheet;
    }

    public cStyleSheet getStyleSheet() {
        return m_styleSheet;
    }

    public int fontCount() {
        return m_fontCount;
    }

    public String fontName(int index) {
        return m_fontName[index];
    }

    public int fontFileId(int index) {
        return m_fontFileId[index];
    }

    public int fontIndex(String fontName) {
        return fontIndex(fontName, -1);
    }

    /**
     * Returns the hint when it is in range and names fontName; otherwise the highest matching
     * index, or -1. E.g. fontIndex("b", 0) on names {a, b} misses the hint and returns 1.
     */
    public int fontIndex(String fontName, int fontIndex) {
        if (!(fontIndex >= 0 && fontIndex < m_fontCount
                && m_fontName[fontIndex].equals(fontName))) {
            for (int i = fontCount() - 1; i >= 0; --i) {
                if (m_fontName[i].equals(fontName)) {
                    return i;
                }
            }
            fontIndex = -1;
        }
        return fontIndex;
    }

    public boolean fontAdd(String fontId, int fontFileId) {
        // Adds only names not already in m_fontName, so names do not repeat there.
        boolean added = fontIndex(fontId) == -1;
        if (added) {
            m_fontName = U.ar_add(fontId, m_fontName,
                    m_fontCount, 10);
            // Both arrays are written at slot m_fontCount, keeping name and file id aligned by
            // index.
            m_fontFileId = U.ar_add(fontFileId, m_fontFileId,
                    m_fontCount, 10);
            ++m_fontCount;
        }
        return added;
    }

    public int fontsetFontCount() {
        return m_fontsetFontCount;
    }

    public String fontsetFontId(int index) {
        return m_fontsetFontId[index];
    }

    public int fontsetFontIndex(String fontsetFontId) {
        return fontsetFontIndex(fontsetFontId, -1);
    }

    public int fontsetFontIndex(String fontsetFontId, int fontsetFontIndex) {
        if (!(fontsetFontIndex >= 0 && fontsetFontIndex < m_fontsetFontCount
                && m_fontsetFontId[fontsetFontIndex].equals(fontsetFontId))) {
            for (int i = fontsetFontCount() - 1; i >= 0; --i) {
                if (m_fontsetFontId[i].equals(fontsetFontId)) {
                    return i;
                }
            }
            fontsetFontIndex = -1;
        }
        return fontsetFontIndex;
    }

    /**
     * Returns the existing index of the id, or appends it and returns its new slot, so the first
     * id registered gets 0.
     */
    public int fontsetFontRegister(String fontsetFontId) {
        int fontIndex = fontsetFontIndex(fontsetFontId);
        if (fontIndex == -1) {
            m_fontsetFontId = U.ar_add(fontsetFontId, m_fontsetFontId,
                    m_fontsetFontCount, 10);
            fontIndex = m_fontsetFontCount;
            ++m_fontsetFontCount;
        }
        return fontIndex;
    }

    public int fontsetCount() {
        return m_fontsets.size();
    }

    public int fontsetIndexGet() {
        return m_fontsetIndex;
    }

    public void fontsetSetIndex(int index) {
        this.m_fontsetIndex = index;
    }

    public int fontsetIndex(cFontset fontset) {
        return m_fontsets.indexOf(fontset);
    }

    public int fontsetIndex(String fontsetId) {
        return fontsetIndex(fontsetId, -1);
    }

    public int fontsetIndex(String fontsetId, int fontsetIndex) {
        if (!(fontsetIndex >= 0 && fontsetIndex < fontsetCount()
                && fontsetGet(fontsetIndex).getId().equals(fontsetId))) {
            for (int i = fontsetCount() - 1; i >= 0; --i) {
                if (fontsetGet(i).getId().equals(fontsetId)) {
                    return i;
                }
            }
            fontsetIndex = -1;
        }
        return fontsetIndex;
    }

    public cFontset fontsetGet(int index) {
        return (cFontset) m_fontsets.elementAt(index);
    }

    public cFontset fontset() {
        // Returns null when the current index is out of range, such as a negative value read by
        // load.
        return (m_fontsetIndex >= 0 && m_fontsetIndex < fontsetCount())
                ? fontsetGet(m_fontsetIndex) : null;
    }

    public cFontset fontsetRegister(String fontsetId) {
        cFontset fontset;
        int fontsetIndex = fontsetIndex(fontsetId);
        if (fontsetIndex == -1) {
            // A new fontset's file table is sized to the fontset font count at this moment.
            fontset = new cFontset(this);
            fontset.setId(fontsetId);
            fontset.resize();
            m_fontsets.addElement(fontset);
        } else {
            fontset = fontsetGet(fontsetIndex);
        }
        return fontset;
    }

    public void reset() {
        m_fontCount = 0;
        m_fontName = null;
        m_fontFileId = null;
        m_fontsetFontCount = 0;
        m_fontsetFontId = null;
        // The current fontset index goes back to 0, not -1.
        m_fontsetIndex = 0;
        m_fontsets.removeAllElements();
    }

    // operations
    public void load(DataInputStream dis) throws IOException {
        reset();
        // fonts set.
        m_fontsetFontCount = dis.readUnsignedShort();
        m_fontsetFontId = U.readStringArray(dis,
                m_fontsetFontCount);
        m_fontsetIndex = dis.readShort();
        // read font sets.
        final int fontsetCount = dis.readUnsignedShort();
        cFontset fontset;
        for (int i = 0; i < fontsetCount; ++i) {
            fontset = new cFontset(this);
            fontset.load(dis);
            m_fontsets.addElement(fontset);
        }
    }

    public void save(DataOutputStream dos) throws IOException {
        // fonts set.
        dos.writeShort(m_fontsetFontCount);
        U.writeStringArray(dos, m_fontsetFontId, m_fontsetFontCount);
        final int fontsetCount = fontsetCount();
        dos.writeShort(m_fontsetIndex);
        dos.writeShort(fontsetCount);
        for (int i = 0; i < fontsetCount; ++i) {
            fontsetGet(i).save(dos);
        }
    }

    // utils
    public static String toFontPoolId(String owner, String platform,
                                      String dpid, String language) {
        // E.g. ("a", "b", "c", "d") gives "a_b_c_d".
        return owner + "_" + platform + "_" + dpid + "_" + language;
    }
}
