/*
 * One named color set inside a cPalettes, holding one ARGB int per color the parent has
 * registered, plus a lazily created cBitArray. Its array length follows the parent's colorCount
 * only when resize is called.
 */
package alroLia.common.objs.colors;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.struc.cBitArray;
import alroLia.common.utils.U;

public class cPalette {
    private alroLia.common.objs.colors.cPalettes m_palettes;
    private String m_id;
    private int[] m_colors;
    private cBitArray m_bitArray;

    public alroLia.common.objs.colors.cPalettes getPalettes() {
        return m_palettes;
    }

    public cBitArray getBitArray() {
        return m_bitArray == null ? (m_bitArray = new cBitArray())
                : m_bitArray;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String value) {
        m_id = value;
    }

    public int getColorCount() {
        return m_palettes.colorCount();
    }

    public int[] getColors() {
        return m_colors;
    }

    public int getColor(int i) {
        return m_colors[i];
    }

    /**
     * Must run after new colors are registered in the parent; otherwise getColor and setColorArgb
     * index past the array.
     */
    public void resize() {
        m_colors = U.ar_resize(
                m_colors,
                getColorCount(),
                0
        );
    }


    public void setColorArgb(int i, int v) {
        m_colors[i] = v;
    }

    public void setColorRgb(int i, int v) {
        // Forces full opacity, so 0x123456 becomes 0xFF123456.
        setColorArgb(i, 0xFF000000 | v);
    }


    public cPalette(cPalettes dict) {
        m_palettes = dict;
    }

    public void reset() {
        m_id = null;
        m_colors = null;
    }


    public void load(DataInputStream s) throws IOException {
        m_id = s.readUTF();
        m_colors = U.readIntArrayW(s);
    }

    public void save(DataOutputStream s) throws IOException {
        // writeUTF throws on a null id, so a palette cleared by reset cannot be saved until an id
        // is set.
        s.writeUTF(m_id);
        U.writeIntArrayW(s, m_colors);
    }


}
