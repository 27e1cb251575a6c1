/*
 * Base layer with four anchored edges and four state masks. Render turns each edge into a pixel
 * position by picking a reference rectangle, taking a point on it and adding the offset decoded by
 * cAncRelative, then hands the resulting rectangle to the subclass. Static helpers parse anchor
 * text and comma-separated state names into these codes.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.struc.cBounds;
import alroLia.common.utils.U;
import alroLia.common.utils.cAncBounds;
import alroLia.common.utils.cAncRelative;

public abstract class cLayer implements ILayer {
    // layer coords
    private int m_left;
    /**
     * Each edge is an encoded anchor plus offset, read from a signed 16-bit value.
     */
    private int m_top;
    private int m_right;
    private int m_bottom;

    // layer states
    private int m_stateOn;
    /**
     * Read and written as unsigned 16-bit masks; this class only stores and returns them.
     */
    private int m_stateOff;
    private int m_notStateOn;
    private int m_notStateOff;

    // style sheet
    protected cStyleSheet m_styleSheet;

    /**
     * Sets the same eight fields that load reads.
     */
    public void init(
            int left, int top, int right, int bottom,
            int stateOn, int stateOff, int notStateOn, int notStateOff
    ) {
        m_left = left;
        m_top = top;
        m_right = right;
        m_bottom = bottom;

        m_stateOn = stateOn;
        m_stateOff = stateOff;
        m_notStateOn = notStateOn;
        m_notStateOff = notStateOff;
    }

    @Override
    public cStyleSheet getStyleSheet() {
        return m_styleSheet;
    }

    @Override
    public void setStyleSheet(cStyleSheet styleSheet) {
        m_styleSheet = styleSheet;
    }

    @Override
    public int getStateOn() {
        return m_stateOn;
    }

    @Override
    public int getStateOff() {
        return m_stateOff;
    }

    @Override
    public int getNotStateOn() {
        return m_notStateOn;
    }

    @Override
    public int getNotStateOff() {
        return m_notStateOff;
    }

    @Override
    public int[] getFileIds() {
        // By default a layer has no file ids.
        return null;
    }

    private cBounds getAncBounds(cAncBounds ancBounds, int anc) {
        // 0 picks the layer bounds and 0x04 the content; 0x02, and also both bits together, fall
        // through to the window.
        switch (anc & (MASK_ANC_BOUNDS)) {
            case ANC_BOUNDS:
                return ancBounds.bnd;
            case ANC_CONTENT:
                return ancBounds.content;
            case ANC_WINDOW:
            default:
                return ancBounds.wnd;
        }
    }

    private int getAncCoordX(cBounds bounds, int anc) {
        // A value of 0x18 has both position bits set, matches no case and gives 0.
        switch (anc & (MASK_ANC_COORD)) {
            case ANC_LEFT:
                return bounds.x;
            case ANC_CENTER:
                // Integer halving: x=10, w=101 gives 60.
                return bounds.x + bounds.w / 2;
            case ANC_RIGHT:
                return bounds.x + bounds.w;
            default:
                return 0;
        }
    }

    private int getAncCoordY(cBounds bounds, int anc) {
        switch (anc & (MASK_ANC_COORD)) {
            case ANC_TOP:
                return bounds.y;
            case ANC_CENTER:
                return bounds.y + bounds.h / 2;
            case ANC_BOTTOM:
                return bounds.y + bounds.h;
            default:
                return 0;
        }
    }

    /**
     * The anchor point plus the offset from cAncRelative, scaled on the width; top and bottom use
     * the height.
     */
    private int getLeft(cAncBounds ancBounds) {
        cBounds bounds;
        int anc;
        anc = m_left;
        bounds = getAncBounds(ancBounds, anc);
        return getAncCoordX(bounds, anc) + cAncRelative.toAbsolute(anc, bounds.w);
    }

    private int getRight(cAncBounds ancBounds) {
        cBounds bounds;
        int anc;
        anc = m_right;
        bounds = getAncBounds(ancBounds, anc);
        return getAncCoordX(bounds, anc) + cAncRelative.toAbsolute(anc, bounds.w);
    }

    private int getTop(cAncBounds ancBounds) {
        cBounds bounds;
        int anc;
        anc = m_top;
        bounds = getAncBounds(ancBounds, anc);
        return getAncCoordY(bounds, anc) + cAncRelative.toAbsolute(anc, bounds.h);
    }

    private int getBottom(cAncBounds ancBounds) {
        cBounds bounds;
        int anc;
        anc = m_bottom;
        bounds = getAncBounds(ancBounds, anc);
        return getAncCoordY(bounds, anc) + cAncRelative.toAbsolute(anc, bounds.h);
    }

    @Override
    public void render(IGraphics g, cAncBounds ancBounds, int wndState) {
        int x, y, r, b;
        x = getLeft(ancBounds);
        y = getTop(ancBounds);
        r = getRight(ancBounds);
        b = getBottom(ancBounds);
        // Width and height are plain differences, so edges that cross give a negative size with no
        // clamping.
        render(g, x, y, r - x, b - y);
    }

    protected abstract void render(IGraphics g, int x, int y, int width, int height);

    @Override
    public void reduceCachedObjsUse() {

    }

    @Override
    public void load(DataInputStream dis) throws IOException {
        m_left = dis.readShort();
        m_top = dis.readShort();
        m_right = dis.readShort();
        m_bottom = dis.readShort();

        // States are read unsigned and edges signed.
        m_stateOn = dis.readUnsignedShort();
        m_stateOff = dis.readUnsignedShort();
        m_notStateOn = dis.readUnsignedShort();
        m_notStateOff = dis.readUnsignedShort();
    }

    @Override
    public void save(DataOutputStream dos) throws IOException {
        dos.writeShort(m_left);
        dos.writeShort(m_top);
        dos.writeShort(m_right);
        dos.writeShort(m_bottom);

        // Only the low 16 bits of each mask are written.
        dos.writeShort(m_stateOn);
        dos.writeShort(m_stateOff);
        dos.writeShort(m_notStateOn);
        dos.writeShort(m_notStateOff);
    }

    ////////////////////////////

    public static int parseCoord(String coord) {
        // Text shorter than two characters or with an unknown prefix returns -1.
        int res = -1;
        String str = coord.toLowerCase().trim();
        str = U.replace(str, " ", "");
        str = U.replace(str, "\t", "");
        if (str.length() >= 2) {
            String anc = str.substring(0, 2);
            int index = U.ar_indexOf(anc, ILayer.ANC_NAMES);
            if (index != -1) {
                // "wr" gives ANC_VALUES[3] = 0x12, which shifts to 0x09.
                index = ILayer.ANC_VALUES[index] >> ILayer.SHIFT_ANC;
                if (str.length() == 2) {
                    // no relative offset
                    res = cAncRelative.toRelative(index, false, 0);
                } else {
                    // relative offset
                    str = str.substring(2);
                    // A trailing "%" marks a percentage offset: "bc+50%" gives 50 with percent
                    // set.
                    boolean percent = str.endsWith("%");
                    if (percent) {
                        str = str.substring(0, str.length() - 1);
                    }
                    // parse offset
                    int plusMinus = (str.charAt(0) == '+') ? 1 : 0;
                    // Only a leading '+' is removed; "wr-10" keeps the minus sign and parses as
                    // -10.
                    str = str.substring(plusMinus);
                    // A non-numeric offset throws NumberFormatException.
                    int offset = Integer.parseInt(str);
                    res = cAncRelative.toRelative(index, percent, offset);
                }

            }
        }
        return res;
    }

    /**
     * Empty text gives 0, and any unknown name makes the whole result -1.
     */
    public static int parseState(String states) {
        int result = 0;
        String s = states.toLowerCase().trim();
        if (s.length() != 0) {
            String array[] = U.split(s, ',');
            for (int i = 0; i < array.length; i++) {
                int index = U.ar_indexOf(array[i], _STATE_NAMES);
                if (index != -1) {
                    // "focused,pressed" gives 1<<2 | 1<<5 = 0x24.
                    result |= (1 << index);
                } else {
                    return -1; // parse error
                }
            }
        }
        return result;
    }

    /**
     * Returns the unknown names each followed by a comma, or an empty string when every name is
     * known.
     */
    public static String getStatesError(String states) {
        StringBuffer res = new StringBuffer();

        // parse states
        String array[] = U.split(states, ',');
        for (int i = 0; i < array.length; i++) {
            String state = array[i];
            if (U.ar_indexOf(state, _STATE_NAMES) == -1) {
                res.append(state);
                res.append(',');
            }
        }

        return res.toString();
    }

    @Override
    public void release() {
    }
}
