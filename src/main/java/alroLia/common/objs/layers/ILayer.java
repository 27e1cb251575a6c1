/*
 * Declares the layer contract along with the anchor and state bit codes that layers and their text
 * parsers share. Each edge anchor combines a reference rectangle (window, bounds or content) with
 * a position in it (left/top, center, right/bottom). State bits mark which window states a layer
 * is tied to.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.IResource;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.cAncBounds;

public interface ILayer extends IResource {
    // anchor types
    public static final int ANC_LEFT = 0x00;
    /**
     * Left, top and bounds are all zero, so each is the default along its own axis.
     */
    public static final int ANC_TOP = 0x00;
    public static final int ANC_BOUNDS = 0x00;
    /**
     * Bits 0x02 and 0x04 choose the reference rectangle.
     */
    public static final int ANC_WINDOW = 0x02;
    public static final int ANC_CENTER = 0x08;
    public static final int ANC_CONTENT = 0x04;
    public static final int ANC_RIGHT = 0x10;
    public static final int ANC_BOTTOM = 0x10;
    /**
     * Selects the rectangle bits; the position bits are 0x08 and 0x18 masks them.
     */
    public static final int MASK_ANC_BOUNDS = ANC_WINDOW | ANC_CONTENT;
    public static final int MASK_ANC_COORD = 0x18;
    public static final int RELATIVE = 0x01;
    /**
     * parseCoord shifts an anchor value right by this amount before encoding it.
     */
    public static final int SHIFT_ANC = 1;
    public static final int SHIFT_OFFSET = 5;
    /**
     * The first letter picks the rectangle (w, b, c) and the second the position, so "wr" is
     * 0x02|0x10 = 0x12.
     */
    public static final String ANC_NAMES[] = {"wl", "wt", "wc", "wr", "wb", "bl", "bt", "bc", "br", "bb", "cl", "ct",
            "cc", "cr", "cb"};
    /**
     * Kept in step with ANC_NAMES: entry i holds the code for name i.
     */
    public static final int ANC_VALUES[] = {
            (ANC_WINDOW | ANC_LEFT),
            (ANC_WINDOW | ANC_TOP),
            (ANC_WINDOW | ANC_CENTER),
            (ANC_WINDOW | ANC_RIGHT),
            (ANC_WINDOW | ANC_BOTTOM),

            (ANC_BOUNDS | ANC_LEFT),
            (ANC_BOUNDS | ANC_TOP),
            (ANC_BOUNDS | ANC_CENTER),
            (ANC_BOUNDS | ANC_RIGHT),
            (ANC_BOUNDS | ANC_BOTTOM),

            (ANC_CONTENT | ANC_LEFT),
            (ANC_CONTENT | ANC_TOP),
            (ANC_CONTENT | ANC_CENTER),
            (ANC_CONTENT | ANC_RIGHT),
            (ANC_CONTENT | ANC_BOTTOM),
    };

    // states
    public static final String _STATE_NAMES[] = {
            "default",
            "lighted",
            "focused",
            "selected",
            "disabled",
            "pressed",
            "checked",
            "static",
            "hscroll",
            "hscroll_min", "hscroll_max",
            "vscroll",
            "vscroll_min", "vscroll_max"
    };
    /**
     * Bit i matches _STATE_NAMES[i], which parseState relies on when it builds masks from names.
     */
    public static final int STATE_DEFAULT = 0x0001;
    public static final int STATE_LIGHTED = 0x0002;
    public static final int STATE_FOCUSED = 0x0004;
    public static final int STATE_SELECTED = 0x0008;
    public static final int STATE_DISABLED = 0x0010;
    public static final int STATE_PRESSED = 0x0020;
    public static final int STATE_CHECKED = 0x0040;
    public static final int STATE_STATIC = 0x0080;
    public static final int STATE_HSCROLL = 0x0100;
    public static final int STATE_HSCROLL_MIN = 0x0200;
    public static final int STATE_HSCROLL_MAX = 0x0400;
    public static final int STATE_VSCROLL = 0x0800;
    public static final int STATE_VSCROLL_MIN = 0x1000;
    public static final int STATE_VSCROLL_MAX = 0x2000;

    /**
     * All 14 state bits.
     */
    public static final int STATES_ANY = 0x3FFF;

    /**
     * The four state masks are stored 16-bit values.
     */
    public int getStateOn();

    public int getStateOff();

    public int getNotStateOn();

    public int getNotStateOff();

    /**
     * Returns a new, empty layer of the same class.
     */
    public ILayer newClassInstance(ILayerFactory factory);

    public cStyleSheet getStyleSheet();

    public void setStyleSheet(cStyleSheet styleSheet);

    public int[] getFileIds();

    /**
     * Draws the layer inside the rectangles given by the anchor bounds.
     */
    public void render(IGraphics g, cAncBounds ancBounds, int windowState);

    /**
     * load and save must use the same field order.
     */
    public void load(DataInputStream dis) throws IOException;

    public void save(DataOutputStream dos) throws IOException;

    public void reduceCachedObjsUse();
}
