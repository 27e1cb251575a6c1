/*
 * Keeps a shared list of color names, the palettes that give each name a value, and the index of
 * the active palette. colorRegister hands out the index used in every palette's color array, and
 * register adds palettes sized to the current count. Both lookups check an index hint first, then
 * scan from the end. load and save stream the names, the active index and the palettes, in that
 * order.
 */
package alroLia.common.objs.colors;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.utils.U;

public class cPalettes {

    private String[] m_colorName;
    private int m_colorCount;
    private final Vector m_items = new Vector();
    private int m_index;

    public int colorCount() {
        return m_colorCount;
    }

    public String colorName(int i) {
        return m_colorName[i];
    }

    public int colorIndex(String key, int i) {
        if (
                i < 0
                        || i >= m_colorCount
                        || !m_colorName[i].equals(key)
        ) {
            // When the hint misses, the scan runs backward and ends at -1 if no name matches; for
            // example, colorIndex("red", 2) with "red" at 2 returns 2 without scanning.
            i = colorCount() - 1;
            while (i >= 0 && !m_colorName[i].equals(key)) {
                i--;
            }
        }
        return i;
    }

    public int colorIndex(String key) {
        return colorIndex(key, -1);
    }

    public int colorRegister(String key) {
        int idx = colorIndex(key);
        if (idx == -1) {
            // No name is added once 255 exist, and -1 is returned instead. Registering does not
            // resize existing palettes.
            if (m_colorCount >= 255) {
                idx = -1;
            } else {
                m_colorName = U.ar_add(
                        key,
                        m_colorName,
                        m_colorCount,
                        10
                );
                idx = m_colorCount;
                m_colorCount++;
            }
        }
        return idx;
    }

    public int getIndex() {
        return m_index;
    }

    public void setIndex(int v) {
        m_index = v;
    }

    public cPalette getActive() {
        return get(m_index);
    }

    public int size() {
        return m_items.size();
    }

    private cPalette _get(int i) {
        return (cPalette) m_items.elementAt(i);
    }

    public cPalette get(int i) {
        return (i >= 0 && i < size()) ? _get(i) : null;
    }

    public int indexOf(cPalette item) {
        return m_items.indexOf(item);
    }

    public int indexOf(String id, int i) {
        if (
                i < 0
                || i >= size()
                || !_get(i).getId().equals(id)
        ) {
            i = size() - 1;
            // Ids are compared with equals on each palette's id, so every stored palette needs a
            // non-null id.
            while (i >= 0 && !_get(i).getId().equals(id)) {
                i--;
            }
        }
        return i;
    }

    public int indexOf(String id) {
        return indexOf(id, -1);
    }

    public void reset() {
        m_colorCount = 0;
        m_colorName = null;
        m_index = 0;
        m_items.removeAllElements();
    }

    public void load(DataInputStream s) throws IOException {
        m_colorCount = s.readUnsignedShort();
        m_colorName = U.readStringArray(
                s,
                m_colorCount
        );
        // The active index is read signed, so -1 survives a round trip and makes getActive return
        // null.
        m_index = s.readShort();
        int count = s.readUnsignedShort();
        cPalette item;
        // Palettes are appended without clearing, so call reset first when loading into a used
        // instance.
        while (count-- > 0) {
            item = new cPalette(this);
            item.load(s);
            m_items.addElement(item);
        }
    }

    public void save(DataOutputStream s) throws IOException {
        s.writeShort(m_colorCount);
        U.writeStringArray(
                s,
                m_colorName,
                m_colorCount
        );
        s.writeShort(m_index);
        int count = size();
        s.writeShort(count);
        for (int i = 0; i < count; i++) {
            _get(i).save(s);
        }
    }

    public int[] getColors() {
        cPalette p = getActive();
        return p == null ? null : p.getColors();
    }


    // add or get
    public cPalette register(String id) {
        int idx = indexOf(id);
        if (idx == -1) {
            cPalette item = new cPalette(this);
            item.setId(id);
            // A new palette gets one slot per color registered so far; an existing id returns the
            // stored palette unchanged.
            item.resize();
            m_items.addElement(item);
            idx = m_items.size() - 1;
        }
        return get(idx);
    }


}
