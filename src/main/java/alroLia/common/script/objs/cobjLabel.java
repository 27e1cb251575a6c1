/*
 * Exposes a label (cLabel) to the script engine as an object of type "label", mapping named
 * properties onto the label's getters and setters. Name lookup, value type and writability come
 * from the parallel PROPS_ID and PROPS_TYPE tables, and getPropValue and setPropValue switch on
 * the PR_ constants. Every write goes straight to a cLabel setter; the context is used only to
 * convert the incoming value and, when no label is wrapped, to log a warning. A null label makes
 * reads return NULL and writes a logged no-op.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.objs.cElem;
import alroLia.common.objs.objs.cLabel;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjLabel implements IScriptObj {
    /**
     * Each index equals the position of its name in PROPS_ID and of its byte in PROPS_TYPE, so all
     * three lists must change together.
     */
    public static final int PR_ID = 0;
    public static final int PR_DX = 1;
    public static final int PR_DY = 2;
    public static final int PR_ANCHOR_ELEM = 3;
    public static final int PR_ANCHOR_ID = 4;
    public static final int PR_ANCHOR = 5;
    public static final int PR_ANCHOR_X = 6;
    public static final int PR_ANCHOR_Y = 7;
    public static final int PR_ORIGIN = 8;
    public static final int PR_ORIGIN_X = 9;
    public static final int PR_ORIGIN_Y = 10;
    public static final int PR_ANCHOR_FLOAT = 11;
    public static final int PR_X1 = 12;
    public static final int PR_Y1 = 13;
    public static final int PR_WIDTH = 14;
    public static final int PR_HEIGHT = 15;
    public static final int PR_VISIBLE = 16;
    public static final int PR_VALUE = 17;
    public static final int PR_STYLE = 18;
    public static final int PR_LAYER = 19;
    public static final int PR_BLINKING = 20;
    public static final int PR_X2 = 21;
    public static final int PR_Y2 = 22;
    public static final int PR_MAX_WIDTH = 23;
    public static final int PR_MAX_HEIGHT = 24;
    public static final int PR_MAX_LINES = 25;

    /**
     * The bits are laid out as in the item wrapper: F_WRITABLE marks a writable property and
     * MASK_TYPE keeps the low seven type bits.
     */
    protected static final int F_WRITABLE = 128;
    protected static final int MASK_TYPE = 127;

    public static final String TYPE = "label";

    /**
     * getPropCount returns this array's length, so PROPS_TYPE must hold an entry for every name.
     */
    public static String[] PROPS_ID = new String[] {
        "id",               // 0
        "dx",               // 1
        "dy",               // 2
        "anchorElem",       // 3
        "anchorId",         // 4
        "anchor",           // 5
        "anchorX",          // 6
        "anchorY",          // 7
        "origin",           // 8
        "originX",          // 9
        "originY",          // 10
        "anchorFloat",      // 11
        "x1",               // 12
        "y1",               // 13
        "width",            // 14
        "height",           // 15
        "visible",          // 16
        "value",            // 17
        "style",            // 18
        "layer",            // 19
        "blinking",         // 20
        "x2",               // 21
        "y2",               // 22
        "max_width",        // 23
        "max_height",       // 24
        "max_lines",        // 25
    };

    // low 7 bits: value type, high bit: F_WRITABLE
    public static byte[] PROPS_TYPE = new byte[] {
        -124,                                   //  0
        -124,                                   //  1
        -124,                                   //  2
        24,                                     //  3
        -124,                                   //  4
        -112,                                   //  5
        -124,                                   //  6
        -124,                                   //  7
        -112,                                   //  8
        -124,                                   //  9
        -124,                                   // 10
        -124,                                   // 11
        4,                                      // 12
        4,                                      // 13
        4,                                      // 14
        4,                                      // 15
        -124,                                   // 16
        -112,                                   // 17
        -112,                                   // 18
        -124,                                   // 19
        -124,                                   // 20
        4,                                      // 21
        4,                                      // 22
        -124,                                   // 23
        -124,                                   // 24
        -124,                                   // 25
    };

    /**
     * The wrapped label is assigned only by the constructors and is null with the no-argument one.
     */
    private cLabel m_label;

    public cobjLabel() {
        m_label = null;
    }

    public cobjLabel(cLabel p_label) {
        m_label = p_label;
    }

    @Override
    public String opcode() {
        // Builds a debug form "label(<hex hashCode>:<id>)", or "label(null)" when no label is
        // wrapped.
        return "label(" + (m_label == null ? "null" : Integer.toHexString(m_label.hashCode()) + ":" + m_label.getId()) + ")";
    }

    // / IScriptObj implementation

    @Override
    public String getType(cScriptContext p_context) throws Throwable {
        return TYPE;
    }

    @Override
    public int getPropCount(cScriptContext p_context) throws Throwable {
        return PROPS_ID.length;
    }

    @Override
    public int getPropIndex(cScriptContext p_context, String p_name, int p_hintIndex) throws Throwable {
        // A matching in-range hint is returned without a lookup; any other hint falls back to
        // U.ar_indexOf over PROPS_ID.
        return (U.isValidIndex(p_hintIndex, PROPS_ID.length) && PROPS_ID[p_hintIndex].equals(p_name) ? p_hintIndex : U.ar_indexOf(
                p_name, PROPS_ID));
    }

    @Override
    public String getPropId(cScriptContext p_context, int p_index) throws Throwable {
        // An out-of-range index yields null.
        return U.isValidIndex(p_index, PROPS_ID.length) ? PROPS_ID[p_index] : null;
    }

    @Override
    public int getPropType(cScriptContext p_context, int p_index) throws Throwable {
        // Masking drops the writable bit, and an invalid index reports type 0.
        return U.isValidIndex(p_index, PROPS_ID.length) ? PROPS_TYPE[p_index] & MASK_TYPE : 0;
    }

    @Override
    public boolean isPropWritable(cScriptContext p_context, int p_index) throws Throwable {
        // An invalid index is never writable, so setPropValue ignores it.
        return U.isValidIndex(p_index, PROPS_ID.length) ? ((PROPS_TYPE[p_index] & F_WRITABLE) != 0) : false;
    }

    @Override
    public cVariant getPropValue(cScriptContext p_context, int p_index) throws Throwable {
        // With no label, every read logs a warning and returns NULL, whatever the index.
        if (m_label == null) {
            p_context.getDebugConsole().warning("null obj");
            return cVariant.NULL;
        } else {
            switch (p_index) {
            case PR_ID:
                return new cVariant(m_label.getId());
            case PR_DX:
                return new cVariant(m_label.getDx());
            case PR_DY:
                return new cVariant(m_label.getDy());
            case PR_ANCHOR_ELEM:
                // The anchor element is converted by cElem.toVariant instead of being wrapped
                // here, so its script form depends on that helper.
                return cElem.toVariant(m_label.getAnchorElem());
            case PR_ANCHOR_ID:
                return new cVariant(m_label.getAnchorId());
            case PR_ANCHOR:
                return new cVariant(m_label.getAnchor());
            case PR_ANCHOR_X:
                return new cVariant(m_label.getAnchorX());
            case PR_ANCHOR_Y:
                return new cVariant(m_label.getAnchorY());
            case PR_ORIGIN:
                return new cVariant(m_label.getOrigin());
            case PR_ORIGIN_X:
                return new cVariant(m_label.getOriginX());
            case PR_ORIGIN_Y:
                return new cVariant(m_label.getOriginY());
            case PR_ANCHOR_FLOAT:
                // Reported as the int 1 or 0 instead of a boolean.
                return new cVariant(m_label.isAnchorFloat() ? 1 : 0);
            case PR_X1:
                return new cVariant(m_label.getX1());
            case PR_Y1:
                return new cVariant(m_label.getY1());
            case PR_WIDTH:
                return new cVariant(m_label.getW());
            case PR_HEIGHT:
                return new cVariant(m_label.getH());
            case PR_VISIBLE:
                return new cVariant(m_label.getVisibility());
            case PR_VALUE:
                return new cVariant(m_label.getValue());
            case PR_STYLE:
                return new cVariant(m_label.getStyleId());
            case PR_LAYER:
                return new cVariant(m_label.getLayer());
            case PR_BLINKING:
                return new cVariant(m_label.isBlinking());
            case PR_X2:
                return new cVariant(-m_label.getX1() + m_label.getW());
            case PR_Y2:
                return new cVariant(-m_label.getY1() + m_label.getH());
            case PR_MAX_WIDTH:
                return new cVariant(m_label.getMaxW());
            case PR_MAX_HEIGHT:
                return new cVariant(m_label.getMaxH());
            case PR_MAX_LINES:
                return new cVariant(m_label.getMaxLines());
            // Unknown indexes read as NULL.
            default:
                return cVariant.NULL;
            }
        }
    }

    @Override
    public void setPropValue(cScriptContext p_context, int p_index, cVariant p_value) throws Throwable {
        if (m_label == null) {
            p_context.getDebugConsole().warning("null objsprite");
        } else {
            // The switch is reached only when the index's table byte carries F_WRITABLE. An index
            // without a case here, or a case whose byte lacks the flag, is ignored without a
            // warning.
            if (isPropWritable(p_context, p_index)) {
                switch (p_index) {
                case PR_ID:
                    // Numeric properties are converted through getInt, and the id is written as an
                    // int as well.
                    m_label.setId(p_value.getInt(p_context));
                    break;
                case PR_DX:
                    m_label.setDx(p_value.getInt(p_context));
                    break;
                case PR_DY:
                    m_label.setDy(p_value.getInt(p_context));
                    break;
                case PR_ANCHOR_ID:
                    m_label.setAnchorId(p_value.getInt(p_context));
                    break;
                case PR_ANCHOR:
                    // anchor and origin are passed as strings, while their X and Y parts go
                    // through separate int setters.
                    m_label.setAnchor(p_value.getString(p_context));
                    break;
                case PR_ANCHOR_X:
                    m_label.setAnchorX(p_value.getInt(p_context));
                    break;
                case PR_ANCHOR_Y:
                    m_label.setAnchorY(p_value.getInt(p_context));
                    break;
                case PR_ORIGIN:
                    m_label.setOrigin(p_value.getString(p_context));
                    break;
                case PR_ORIGIN_X:
                    m_label.setOriginX(p_value.getInt(p_context));
                    break;
                case PR_ORIGIN_Y:
                    m_label.setOriginY(p_value.getInt(p_context));
                    break;
                case PR_ANCHOR_FLOAT:
                    // anchorFloat and blinking treat any non-zero int as true.
                    m_label.setAnchorFloat(p_value.getInt(p_context) != 0);
                    break;
                case PR_VISIBLE:
                    // Visibility is passed on as the raw int, unlike anchorFloat and blinking,
                    // which are reduced to booleans.
                    m_label.setVisibility(p_value.getInt(p_context));
                    break;
                case PR_VALUE:
                    m_label.setValue(p_value.getString(p_context));
                    break;
                case PR_STYLE:
                    m_label.setStyleId(p_value.getString(p_context));
                    break;
                case PR_LAYER:
                    m_label.setLayer(p_value.getInt(p_context));
                    break;
                case PR_BLINKING:
                    m_label.setBlinking(p_value.getInt(p_context) != 0);
                    break;
                case PR_MAX_WIDTH:
                    // The max width, max height and max lines values are passed as ints with no
                    // range check at this layer.
                    m_label.setMaxW(p_value.getInt(p_context));
                    break;
                case PR_MAX_HEIGHT:
                    m_label.setMaxH(p_value.getInt(p_context));
                    break;
                case PR_MAX_LINES:
                    m_label.setMaxLines(p_value.getInt(p_context));
                    break;
                }
            }
        }
    }
    
    @Override
    public void load(DataInputStream p_in, cEngine p_engine, int p_flags) throws IOException {
    }

    @Override
    public void save(DataOutputStream p_out, cEngine p_engine) throws IOException {
    }

    @Override
    public Object getThis() {
        // Returns the wrapper itself; getItem is the accessor for the wrapped cLabel.
        return this;
    }
    
    @Override
    public boolean isEnvReference() {
        return false;
    }

    @Override
    public IScriptObj getObj(cScriptContext p_context) throws Throwable {
        return this;
    }

    @Override
    public void assign(cScriptContext p_context, IScriptObj p_obj) {}

    @Override
    public Object getItem(cScriptContext p_context) throws Throwable {
        // Returns the raw cLabel, which may be null.
        return m_label;
    }

    @Override
    public cVariant unref(cScriptContext p_context) {
        // Each call wraps this same wrapper in a new cVariant, so the label is shared, not copied.
        return new cVariant(this);
    }
}
