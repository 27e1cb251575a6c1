/*
 * Exposes a UI item (cItem) to the script engine as an object of type "item" with indexed, named
 * properties. A script resolves a name to an index with getPropIndex and checks getPropType and
 * isPropWritable against the parallel PROPS_ID and PROPS_TYPE tables. It then reads through
 * getPropValue or writes through setPropValue, both of which switch on the same PR_ constants.
 * Reads query the wrapped item, its layout, its parent and top containers, and its track data,
 * while most writes are routed through the context's view instead of the item itself. A null item
 * makes every read return NULL and every write a logged no-op.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cObjs;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;
import alroLia.common.utils.cLayout;

public class cobjItem implements IScriptObj {
	/**
	 * Each index equals the position of its property name in PROPS_ID and of its byte in
	 * PROPS_TYPE, and both the getter and setter switches key on it. Inserting a property
	 * therefore means shifting the constants, the names and the type bytes together.
	 */
	public static final int PR_UID = 0;
	public static final int PR_ID = 1;
	public static final int PR_STYLE = 2;
	public static final int PR_VALUE = 3;
	public static final int PR_VISIBLE = 4;
	public static final int PR_ENABLED = 5;
	public static final int PR_FOCUSABLE = 6;
	public static final int PR_BGCOLOR = 7;
	public static final int PR_INDEX = 8;
	public static final int PR_VINDEX = 9;
	public static final int PR_COL = 10;
	public static final int PR_ROW = 11;
	public static final int PR_WIDTH = 12;
	public static final int PR_HEIGHT = 13;
	public static final int PR_CONTENT_W = 14;
	public static final int PR_CONTENT_H = 15;
	public static final int PR_WND_X = 16;
	public static final int PR_WND_Y = 17;
	public static final int PR_WND_W = 18;
	public static final int PR_WND_H = 19;
	public static final int PR_VIEW_X = 20;
	public static final int PR_VIEW_Y = 21;
	public static final int PR_VIEW_W = 22;
	public static final int PR_VIEW_H = 23;
	public static final int PR_CONTENT_X = 24;
	public static final int PR_CONTENT_Y = 25;
	public static final int PR_FORM = 26;
	public static final int PR_TOP_CONTAINER = 27;
	public static final int PR_PARENT_CONTAINER = 28;
	public static final int PR_CHILD_CONTAINER = 29;
	public static final int PR_FOCUSED = 30;
	public static final int PR_SELECTED = 31;
	public static final int PR_CHECKED = 32;
	public static final int PR_DATA = 33;
	public static final int PR_HASH_CODE = 34;
	public static final int PR_FOCUSED_OBJ = 35;
	public static final int PR_X = 36;
	public static final int PR_Y = 37;
	public static final int PR_TRACK_POS = 38;
	public static final int PR_TRACK_POS_MIN = 39;
	public static final int PR_TRACK_POS_MAX = 40;
	public static final int PR_TRACK_VALUE_ID = 41;
	public static final int PR_TRACK_VALUE_FMT = 42;
	public static final int PR_TRACK_STEP = 43;
	public static final int PR_TRACK_VALUE_SEP = 44;

	/**
	 * isPropWritable tests this bit. MASK_TYPE keeps the remaining low seven bits, which
	 * getPropType reports as the value type, so one byte carries both facts.
	 */
	protected static final int F_WRITABLE = 128;
	protected static final int MASK_TYPE = 127;

	public static final String TYPE = "item";

	/**
	 * Property names as scripts see them, at the positions given by the PR_ constants.
	 * getPropCount reports this array's length, so PROPS_TYPE needs an entry for every name here.
	 */
	public static String[] PROPS_ID = new String[] {
        "uid",              // 0
        "id",               // 1
        "style",            // 2
        "value",            // 3
        "visible",          // 4
        "enabled",          // 5
        "focusable",        // 6
        "bgcolor",          // 7
        "index",            // 8
        "vindex",           // 9
        "col",              // 10
        "row",              // 11
        "width",            // 12
        "height",           // 13
        "contentW",         // 14
        "contentH",         // 15
        "wndX",             // 16
        "wndY",             // 17
        "wndW",             // 18
        "wndH",             // 19
        "viewX",            // 20
        "viewY",            // 21
        "viewW",            // 22
        "viewH",            // 23
        "contentX",         // 24
        "contentY",         // 25
        "form",             // 26
        "topContainer",     // 27
        "parentContainer",  // 28
        "childContainer",   // 29
        "focused",          // 30
        "focusedLocally",   // 31
        "checked",          // 32
        "data",             // 33
        "hashCode",         // 34
        "focusedObj",       // 35
        "x",                // 36
        "y",                // 37
        "track_pos",        // 38
        "track_pos_min",    // 39
        "track_pos_max",    // 40
        "track_value_id",   // 41
        "track_value_fmt",  // 42
        "track_step",       // 43
        "track_value_sep",  // 44
	};

	// low 7 bits: value type, high bit: F_WRITABLE
	public static byte[] PROPS_TYPE = new byte[] {
	    4,                                     //  0
	    -112,                                  //  1
	    -112,                                  //  2
	    -112,                                  //  3
	    -124,                                  //  4
	    -124,                                  //  5
        -124,                                  //  6
        -124,                                  //  7
        4,                                     //  8
        4,                                     //  9
        4,                                     // 10
        4,                                     // 11
        4,                                     // 12
        4,                                     // 13
        4,                                     // 14
        4,                                     // 15
        4,                                     // 16
        4,                                     // 17
        4,                                     // 18
        4,                                     // 19
        4,                                     // 20
        4,                                     // 21
        4,                                     // 22
        4,                                     // 23
        4,                                     // 24
        4,                                     // 25
        24,                                    // 26
        24,                                    // 27
        24,                                    // 28
        24,                                    // 29
        4,                                     // 30
        4,                                     // 31
        -124,                                  // 32
        -112,                                  // 33
        4,                                     // 34
        -104,                                  // 35
        4,                                     // 36
        4,                                     // 37
        -120,                                  // 38
        -120,                                  // 39
        -120,                                  // 40
        -112,                                  // 41
        -112,                                  // 42
        -120,                                  // 43
        -112,                                  // 44
	};

	/**
	 * The wrapped item is assigned only by the constructors; assign() leaves it untouched. It is
	 * null when the no-argument constructor is used or when null is passed in.
	 */
	private cItem m_item;

	/**
	 * With no item, every property read logs a "null item" warning and returns NULL, and every
	 * write only logs.
	 */
	public cobjItem() {
		m_item = null;
	}

	public cobjItem(cItem p_item) {
		m_item = p_item;
	}

	@Override
	public String opcode() {
		// Builds a debug form "item(<hex hashCode>:<id>)", or "item(null)" when nothing is
		// wrapped.
		return "item(" + (m_item == null ? "null" : Integer.toHexString(m_item.hashCode()) + ":" + m_item.getId()) + ")";
	}

	/**
	 * The context is not consulted; this returns the wrapped item as is, possibly null.
	 */
	public cItem item(cScriptContext p_context) {
		return m_item;
	}

	// / IScriptObj implementation

	@Override
	public String getType(cScriptContext p_context) throws Throwable {
		// The type name is fixed and does not depend on the wrapped item.
		return TYPE;
	}

	@Override
	public int getPropCount(cScriptContext p_context) throws Throwable {
		return PROPS_ID.length;
	}

	@Override
	public int getPropIndex(cScriptContext p_context, String p_name, int p_hintIndex) throws Throwable {
		// Fast path: if the caller's hint is in range and already names p_name, it is returned
		// without a lookup. For example, "id" with hint 1 returns 1, while "id" with hint 5 falls
		// back to U.ar_indexOf over PROPS_ID.
		return (U.isValidIndex(p_hintIndex, PROPS_ID.length) && PROPS_ID[p_hintIndex].equals(p_name) ? p_hintIndex : U.ar_indexOf(
				p_name, PROPS_ID));
	}

	@Override
	public String getPropId(cScriptContext p_context, int p_index) throws Throwable {
		// An out-of-range index yields null instead of throwing.
		return U.isValidIndex(p_index, PROPS_ID.length) ? PROPS_ID[p_index] : null;
	}

	@Override
	public int getPropType(cScriptContext p_context, int p_index) throws Throwable {
		// Masking drops the F_WRITABLE bit so only the low seven type bits are reported. An
		// invalid index reports type 0.
		return U.isValidIndex(p_index, PROPS_ID.length) ? PROPS_TYPE[p_index] & MASK_TYPE : 0;
	}

	@Override
	public boolean isPropWritable(cScriptContext p_context, int p_index) throws Throwable {
		// An invalid index is never writable, which also makes setPropValue ignore it.
		return U.isValidIndex(p_index, PROPS_ID.length) ? ((PROPS_TYPE[p_index] & F_WRITABLE) != 0) : false;
	}

	@Override
	public cVariant getPropValue(cScriptContext p_context, int p_index) throws Throwable {
		if (m_item == null) {
		    p_context.getDebugConsole().warning("null item");
			return cVariant.NULL;
		} else {
			cLayout layout = m_item.m_layout;
			cContainer container = m_item.getTopContainer();
			// sx and sy are the negated scroll offset of the top container. They are added to
			// every position read (wnd, view, content and x/y) but never to sizes. For example,
			// bndWnd.x 100 with scrollTo.x 30 reads as wndX 70. Without a top container the offset
			// is 0.
			int sx = container == null ? 0 : - container.m_scrollTo.x;
			int sy = container == null ? 0 : - container.m_scrollTo.y;
			switch (p_index) {
				case PR_UID:
					return new cVariant(m_item.getUid());
				case PR_ID:
					return new cVariant(m_item.getId());
				case PR_STYLE:
					return new cVariant(m_item.getStyleId());
				case PR_VALUE:
					return new cVariant(m_item.getValue());
				case PR_VISIBLE:
					return new cVariant(m_item.getVisibleFlag());
				case PR_ENABLED:
					return new cVariant(m_item.isEnabledState());
				case PR_FOCUSABLE:
					// Reported as the int 1 or 0 instead of a boolean.
					return new cVariant(m_item.isFocusable() ? 1 : 0);
				case PR_BGCOLOR:
					// The item's background colour list is turned into a single string by
					// U.rgblist2String.
					return new cVariant(U.rgblist2String(m_item.getBgColors(), false));
				case PR_INDEX:
				{
				    // index and vindex read as NULL when the item has no parent. Otherwise they
				    // return whatever indexOf or visibleIndexOf gives, without the -1 check that
				    // col and row apply.
				    cContainer parent = m_item.getParentContainer();
				    return parent == null ? cVariant.NULL : new cVariant(parent.indexOf(m_item));
				}
				case PR_VINDEX:
				{
				    cContainer parent = m_item.getParentContainer();
				    return parent == null ? cVariant.NULL : new cVariant(parent.visibleIndexOf(m_item));
				}
				case PR_COL:
				{
				    cContainer parent = m_item.getParentContainer();
				    // The grid cell is looked up by visible index. A missing parent or an item
				    // absent from the visible list gives -1, which yields NULL before getCellCol
				    // or getCellRow would be called.
				    int index = parent == null ? -1 : parent.visibleIndexOf(m_item);
	                return (index == -1 ? cVariant.NULL : new cVariant(parent.getCellCol(index)));
				}
				case PR_ROW:
				{
                    cContainer parent = m_item.getParentContainer();
                    int index = parent == null ? -1 : parent.visibleIndexOf(m_item);
                    return (index == -1 ? cVariant.NULL : new cVariant(parent.getCellRow(index)));
				}
				case PR_WIDTH:
					return new cVariant(m_item.m_bounds.w);
				case PR_HEIGHT:
					return new cVariant(m_item.m_bounds.h);
				case PR_CONTENT_W:
					return new cVariant(layout.contentW);
				case PR_CONTENT_H:
					return new cVariant(layout.contentH);
				case PR_WND_X:
					return new cVariant(layout.bndWnd.x + sx);
				case PR_WND_Y:
					return new cVariant(layout.bndWnd.y + sy);
				case PR_WND_W:
					return new cVariant(layout.bndWnd.w);
				case PR_WND_H:
					return new cVariant(layout.bndWnd.h);
				case PR_VIEW_X:
					return new cVariant(layout.bndClient.x + sx);
				case PR_VIEW_Y:
					return new cVariant(layout.bndClient.y + sy);
				case PR_VIEW_W:
					return new cVariant(layout.bndClient.w);
				case PR_VIEW_H:
					return new cVariant(layout.bndClient.h);
				case PR_CONTENT_X:
                    return new cVariant(layout.contentX + sx);
                case PR_CONTENT_Y:
                    return new cVariant(layout.contentY + sy);
				case PR_FORM:
				{
				    cForm form = m_item.getForm();
				    // Related form and container objects are wrapped in a new cobjForm or
				    // cobjContainer on every read, so two reads give distinct wrapper objects. A
				    // missing form or container reads as NULL.
				    return (form == null ? cVariant.NULL : new cVariant(new cobjForm(form)));
				}
				case PR_TOP_CONTAINER:
				{
                    cContainer c = m_item.getTopContainer();
                    return (c == null ? cVariant.NULL : new cVariant(new cobjContainer(c)));
				}
				case PR_PARENT_CONTAINER:
				{
				    cContainer c = m_item.getParentContainer();
				    return (c == null ? cVariant.NULL : new cVariant(new cobjContainer(c)));
				}
				case PR_CHILD_CONTAINER:
				{
                    cContainer c = m_item.getChildContainer();
                    return (c == null ? cVariant.NULL : new cVariant(new cobjContainer(c)));
				}
				case PR_FOCUSED:
                    return new cVariant(m_item.isFocused());
                case PR_SELECTED:
                    return new cVariant(m_item.isSelecetd());
                case PR_CHECKED:
                    return new cVariant(m_item.isCheckedState());
                case PR_DATA:
                    return new cVariant(m_item.getData());
				case PR_HASH_CODE:
				    // This is the same hashCode value that opcode() prints in hex.
				    return new cVariant(m_item.hashCode());
				case PR_FOCUSED_OBJ:
				{
                    // Returns the focused element of the item's objs collection. The result is
                    // NULL if the item has no objs or nothing is focused.
                    cObjs objs = m_item.getObjs();
                    if (objs != null) {
                        cObj fobj = objs.getFocused();
                        if (fobj != null) {
                            return new cVariant(new cobjObj(fobj));
                        }
                    }
                    return cVariant.NULL;
				}
                case PR_X:
                    return new cVariant(m_item.m_bounds.x + sx);
                case PR_Y:
                    return new cVariant(m_item.m_bounds.y + sy);
                case PR_TRACK_POS:
                    // Each track case returns only when the item has track data. Otherwise control
                    // falls through the following track cases, which all fail the same hasTrack()
                    // test, and ends at the final return of NULL.
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackPosition());
                case PR_TRACK_POS_MIN:
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackPositionMin());
                case PR_TRACK_POS_MAX:
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackPositionMax());
                case PR_TRACK_VALUE_ID:
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackValueId());
                case PR_TRACK_VALUE_FMT:
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackValueFmt());
                case PR_TRACK_STEP:
                    if (m_item.hasTrack())
                        return new cVariant(m_item.getTrackData().getTrackStep());
                case PR_TRACK_VALUE_SEP:
                    if (m_item.hasTrack())
                        return new cVariant("" + m_item.getTrackData().getTrackValueSep());
			}
			// Reached for unknown indexes and for track properties on an item without track data.
			return cVariant.NULL;
		}
	}

	@Override
	public void setPropValue(cScriptContext p_context, int p_index, cVariant p_value) throws Throwable {
		if (m_item == null) {
            p_context.getDebugConsole().warning("null item");
		} else {
			// A write to an out-of-range index, or to one whose PROPS_TYPE byte lacks F_WRITABLE,
			// is dropped silently. A case below only ever runs if its table byte carries the flag.
			if (isPropWritable(p_context, p_index)) {
				switch (p_index) {
				    case PR_ID:
				        // Most writes hand the item and the context to the view instead of calling
				        // the item's own setters.
				        p_context.getView().setItemId(m_item, p_value.getString(p_context), p_context);
				        break;
    				case PR_STYLE:
                        p_context.getView().setItemStyleId(m_item, p_value.getString(p_context), p_context);
    					break;
    				case PR_VALUE:
                        p_context.getView().setItemValue(m_item, p_value.getString(p_context), p_context);
    					break;
                    case PR_VISIBLE:
                        // visible, enabled and checked take an int in which any non-zero value
                        // means true.
                        p_context.getView().setItemVisibleFlag(m_item, (p_value.getInt(p_context) != 0), p_context);
                        break;
                    case PR_ENABLED:
                        p_context.getView().setItemEnabledFlag(m_item, (p_value.getInt(p_context) != 0), p_context);
                        break;
                    case PR_FOCUSABLE:
                        // Focus flags are passed on as the raw int, unlike visible and enabled,
                        // which are reduced to a boolean.
                        p_context.getView().setItemFocusFlags(m_item, p_value.getInt(p_context), p_context);
                        break;
                    case PR_BGCOLOR:
                        p_context.getView().setItemBgcolor(m_item, p_value.getString(p_context), p_context);
                        break;
    				case PR_CHECKED:
    					p_context.getView().setItemCheckedFlag(m_item, (p_value.getInt(p_context) != 0), p_context);
    					break;
    				case PR_DATA:
    					// data is the only property outside the track group that is set directly
    					// on the item, bypassing the view.
    					m_item.setData(p_value.getString(p_context));
    					break;
                    case PR_FOCUSED_OBJ:
                    {
                        // Only a cobjObj value is accepted. Any other value, or an item without
                        // objs, leaves focus unchanged and logs no warning.
                        cObjs objs = m_item.getObjs();
                        if (objs != null) {
                            IScriptObj obj = p_value.getObj(p_context);
                            if (obj instanceof cobjObj) {
                                objs.setFocused(((cobjObj)obj)._getObj());
                            }
                        }
                        break;
                    }
                    case PR_TRACK_POS:
                        // Track setters call createTrackData() instead of checking hasTrack() as
                        // the getters do. Positions and the step are read as long.
                        m_item.createTrackData().setTrackPosition(p_value.getLong(p_context));
                        break;
                    case PR_TRACK_POS_MIN:
                        m_item.createTrackData().setTrackPositionMin(p_value.getLong(p_context));
                        break;
                    case PR_TRACK_POS_MAX:
                        m_item.createTrackData().setTrackPositionMax(p_value.getLong(p_context));
                        break;
                    case PR_TRACK_VALUE_ID:
                        m_item.createTrackData().setTrackValueId(p_value.getString(p_context));
                        break;
                    case PR_TRACK_VALUE_FMT:
                        m_item.createTrackData().setTrackValueFmt(p_value.getString(p_context));
                        break;
                    case PR_TRACK_STEP:
                        m_item.createTrackData().setTrackStep(p_value.getLong(p_context));
                        break;
                    case PR_TRACK_VALUE_SEP:
                    {
                        String s = p_value.getString(p_context);
                        // Only the first character of the string is kept, so "; " stores ';'. A
                        // null or empty string stores char 0.
                        if (s == null || s.length() == 0) {
                            m_item.createTrackData().setTrackValueSep((char)0);
                        } else {
                            m_item.createTrackData().setTrackValueSep(s.charAt(0));
                        }
                        break;
                    }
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
		// Returns the wrapper itself; getItem is the accessor for the wrapped cItem.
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
        // Returns the raw cItem, which may be null, for callers that need the underlying object
        // and not its script wrapper.
        return m_item;
    }

    @Override
    public cVariant unref(cScriptContext p_context) {
        // Each call wraps this same wrapper in a new cVariant; the item is shared, not copied.
        return new cVariant(this);
    }
}
