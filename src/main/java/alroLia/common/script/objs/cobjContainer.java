/*
 * Exposes a layout container to the script engine as an object of type "container" whose
 * properties scripts read and write by index. A script resolves a property name to an index with
 * getPropIndex, checks its type and writability through the PROPS_TYPE bit flags, then calls
 * getPropValue or setPropValue, which switch on the PR_ constants. Reads are computed live from
 * the wrapped container, and related items, containers and forms come back in newly made script
 * wrappers. Writes go either straight to the container or through the context's view. The only
 * state is the wrapped container reference, which assign can replace.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;
import alroLia.common.utils.cLayout;

public class cobjContainer implements IScriptObj
{
	/**
	 * Each PROPS_TYPE byte packs a type code under MASK_TYPE and a writable flag under F_WRITABLE;
	 * for example -112 is 0x90 as a byte, so masking gives type 16 and the 0x80 bit marks it
	 * writable.
	 */
	protected static final int MASK_TYPE = 0x7f;
	protected static final int F_WRITABLE = 0x80;

	/**
	 * Each PR_ value is the position of its name in PROPS_ID and of its flags in PROPS_TYPE, and
	 * is the case label that getPropValue and setPropValue switch on, so a new property must be
	 * added at the same position in all three places.
	 */
	public final static int PR_ID = 0;
	public final static int PR_STYLE = 1;
	public final static int PR_ITEMS_COUNT = 2;
	public final static int PR_VISIBLE_ITEMS_COUNT = 3;
	public final static int PR_COL_COUNT = 4;
	public final static int PR_ROW_COUNT = 5;
	public final static int PR_SCROLL_X = 6;
	public final static int PR_SCROLL_Y = 7;
	public final static int PR_SCROLL_X_MAX = 8;
	public final static int PR_SCROLL_Y_MAX = 9;
	public final static int PR_WIDTH = 10;
	public final static int PR_HEIGHT = 11;
	public final static int PR_CONTENT_W = 12;
	public final static int PR_CONTENT_H = 13;
	public final static int PR_WND_X = 14;
	public final static int PR_WND_Y = 15;
	public final static int PR_WND_W = 16;
	public final static int PR_WND_H = 17;
	public final static int PR_CLIENT_X = 18;
	public final static int PR_CLIENT_Y = 19;
	public final static int PR_CLIENT_W = 20;
	public final static int PR_CLIENT_H = 21;
	public final static int PR_CONTENT_X = 22;
	public final static int PR_CONTENT_Y = 23;
	public final static int PR_FIXED_CELL_WIDTH = 24;
	public final static int PR_FIXED_CELL_HEIGHT = 25;
	public final static int PR_PARENT_ITEM = 26;
	public final static int PR_TOP_CONTAINER = 27;
	public final static int PR_FORM = 28;
	public final static int PR_FOCUSED_ITEM = 29;
	public final static int PR_FOCUSED_ITEM_DEEP = 30;
	public final static int PR_FIRST_ITEM = 31;
	public final static int PR_LAST_ITEM = 32;
	public final static int PR_FIRST_VISIBLE_ITEM = 33;
	public final static int PR_LAST_VISIBLE_ITEM = 34;
	public final static int PR_FIXED_CELLS = 35;
	public final static int PR_FIXED_COL_COUNT = 36;
	public final static int PR_FIXED_ROW_COUNT = 37;
	public final static int PR_CHECKED = 38;
	public final static int PR_RADIO = 39;
	public final static int PR_DATA = 40;
	public final static int PR_HASH_CODE = 41;
	public final static int PR_VISIBLE = 42;
	public final static int PR_X = 43;
	public final static int PR_Y = 44;

	public final static String TYPE = "container";

	/**
	 * Property names in index order; getPropCount and the range checks use this array's length, so
	 * PROPS_TYPE must have the same length for getPropType to stay inside it.
	 */
	public static String PROPS_ID[] = {
		"id",
		"style",
		"itemCount",
		"visibleItemCount",
		"colCount",
		"rowCount",
		"scrollX",
		"scrollY",
		"scrollXmax",
		"scrollYmax",
		"width",
		"height",
		"contentW",
		"contentH",
		"wndX",
		"wndY",
		"wndW",
		"wndH",
		"clientX",
		"clientY",
		"clientW",
		"clientH",
		"contentX",
		"contentY",
		"fixedCellW",
		"fixedCellH",
		"parentItem",
		"topContainer",
		"form",
		"focusedItem",
		"focusedItemDeep",
		"firstItem",
		"lastItem",
		"firstVisibleItem",
		"lastVisibleItem",
		"fixedCells",
		"fixedColCount",
		"fixedRowCount",
		"checked",
		"radio",
		"data",
		"hashCode",
		"visible",
		"x",
		"y"
	};

	// low 7 bits: value type, high bit: writable
	public static byte PROPS_TYPE[] = {
		-112	,	// id
		-112	,	// style
		4		,	// itemCount
		4		,	// visibleItemCount
		4		,	// colCount
		4		,	// rowCount
		4		,	// scrollX
		4		,	// scrollY
		4		,	// scrollXmax
		4		,	// scrollYmax
		4		,	// width
		4		,	// height
		4		,	// contentW
		4		,	// contentH
		4		,	// wndX
		4		,	// wndY
		4		,	// wndW
		4		,	// wndH
		4		,	// clientX
		4		,	// clientY
		4		,	// clientW
		4		,	// clientH
		4		,	// contentX
		4		,	// contentY
		4		,	// fixedCellW
		4		,	// fixedCellH
		24		,	// parentItem
		24		,	// topContainer
		24		,	// form
		24		,	// focusedItem
		24		,	// focusedItemDeep
		24		,	// firstItem
		24		,	// lastItem
		24		,	// firstVisibleItem
		24		,	// lastVisibleItem
		4		,	// fixedCells
		4		,	// fixedColCount
		4		,	// fixedRowCount
		16		,	// checked
		16		,	// radio
		-112	,	// data
		4		,	// hashCode
		-124	,	// visible
		4		,	// x
		4		 	// y
	};

	/**
	 * Null when the no-argument constructor is used; in that case every property read yields NULL
	 * and every write is ignored, each with a debug-console warning.
	 */
	cContainer m_container = null;


	/**
	 * constructor
	 */
	public cobjContainer()
	{
	}


	/**
	 * constructor
	 */
	public cobjContainer(cContainer container)
	{
		m_container = container;
	}


	/**
	 * opcode()
	 *
	 * @return
	 */
	public String opcode()
	{
		// Builds a debug label from the container's hashCode in hex and its id, for example
		// container(1a2b:list), or container(null) when nothing is wrapped.
		return new StringBuilder()
						.append("container")
						.append("(")
						.append(m_container == null ? "null" : (Integer.toHexString(m_container.hashCode())+":"+m_container.getId()))
						.append(")").toString();
	}


	/**
	 * getType
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public String getType(cScriptContext context) throws Throwable
	{
		return TYPE;
	}


	/**
	 * getPropCount
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public int getPropCount(cScriptContext context) throws Throwable
	{
		// Currently 45, matching PR_ID through PR_Y.
		return PROPS_ID.length;
	}


	/**
	 * getPropIndex
	 *
	 * @param context
	 * @param id
	 * @return
	 * @throws Throwable
	 */
	public int getPropIndex(cScriptContext context, String id, int oldIndex) throws Throwable
	{
		// Reuses the cached oldIndex when it is in range and still names id, which skips the
		// linear search through PROPS_ID; otherwise it falls back to U.ar_indexOf.
		return U.isValidIndex(oldIndex, PROPS_ID.length) && PROPS_ID[oldIndex].equals(id) ? oldIndex : U.ar_indexOf(id, PROPS_ID);
	}


	/**
	 * getPropId
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public String getPropId(cScriptContext context, int index) throws Throwable
	{
		// An out-of-range index gives null rather than throwing.
		return U.isValidIndex(index, PROPS_ID.length) ? PROPS_ID[index] : null;
	}


	/**
	 * getPropType
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */

	public int getPropType(cScriptContext context, int index) throws Throwable
	{
		// The byte is sign-extended before masking, so visible's -124 becomes 0xFFFFFF84, and &
		// 0x7f leaves type 4, the same code the read-only integer properties have. An out-of-range
		// index gives 0.
		return U.isValidIndex(index, PROPS_ID.length) ? PROPS_TYPE[index] & MASK_TYPE : 0;
	}


	/**
	 * isPropWritable
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable
	{
		// Only id, style, data and visible have the 0x80 bit set in PROPS_TYPE, so these four are
		// the only properties setPropValue will change.
		return U.isValidIndex(index, PROPS_ID.length) && (PROPS_TYPE[index] & F_WRITABLE) != 0;
	}


	/**
	 * getPropValue
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public cVariant getPropValue(cScriptContext context, int index) throws Throwable
	{
		cVariant result;

		if (m_container == null)
		{
			context.getDebugConsole().warning("null container");
			result = cVariant.NULL;
		}
		else
		{
			cLayout layout 				= m_container.m_layout;
			// getTopContainer must not return null here, because its scroll position is read
			// before the switch for every property, including ones that ignore the offsets.
			cContainer topContainer 	= m_container.getTopContainer();
			// positions are reported relative to the top container's scroll
			int offsetX					= -topContainer.m_scrollTo.x;
			// These offsets use the top container's m_scrollTo, not the m_scroll of this container
			// that scrollX and scrollY report.
			int offsetY					= -topContainer.m_scrollTo.y;

			switch (index)
			{
				case PR_HASH_CODE:
					// This is the same value opcode prints in hex, so a script can match a
					// container against debug output.
					result = new cVariant(m_container.hashCode());
					break;
				case PR_ID:
					result = new cVariant(m_container.getId());
					break;
				case PR_STYLE:
					result = new cVariant(m_container.getStyleId());
					break;
				case PR_ITEMS_COUNT:
					result = new cVariant(m_container.getItemCount());
					break;
				case PR_VISIBLE_ITEMS_COUNT:
					result = new cVariant(m_container.getVisibleCount());
					break;
				case PR_COL_COUNT:
					result = new cVariant(m_container.getColCount());
					break;
				case PR_ROW_COUNT:
					result = new cVariant(m_container.getRowCount());
					break;
				case PR_SCROLL_X:
					result = new cVariant(m_container.m_scroll.x);
					break;
				case PR_SCROLL_Y:
					result = new cVariant(m_container.m_scroll.y);
					break;
				case PR_SCROLL_X_MAX:
					result = new cVariant(m_container.getMaxScrollX());
					break;
				case PR_SCROLL_Y_MAX:
					result = new cVariant(m_container.getMaxScrollY());
					break;
				case PR_WIDTH:
					// Width and height come from m_bounds, the same rectangle that x and y read at
					// the end of the switch, while the wnd and client sizes come from the layout.
					result = new cVariant(m_container.m_bounds.w);
					break;
				case PR_HEIGHT:
					result = new cVariant(m_container.m_bounds.h);
					break;
				case PR_CONTENT_W:
					result = new cVariant(layout.contentW);
					break;
				case PR_CONTENT_H:
					result = new cVariant(layout.contentH);
					break;
				case PR_WND_X:
					// The layout's window x is shifted by the top container's scroll, so a window
					// at x 120 inside a top container scrolled to x 40 reads as wndX 80; the width
					// and height cases apply no offset.
					result = new cVariant(layout.bndWnd.x + offsetX);
					break;
				case PR_WND_Y:
					result = new cVariant(layout.bndWnd.y + offsetY);
					break;
				case PR_WND_W:
					result = new cVariant(layout.bndWnd.w);
					break;
				case PR_WND_H:
					result = new cVariant(layout.bndWnd.h);
					break;
				case PR_CLIENT_X:
					result = new cVariant(layout.bndClient.x + offsetX);
					break;
				case PR_CLIENT_Y:
					result = new cVariant(layout.bndClient.y + offsetY);
					break;
				case PR_CLIENT_W:
					result = new cVariant(layout.bndClient.w);
					break;
				case PR_CLIENT_H:
					result = new cVariant(layout.bndClient.h);
					break;
				case PR_CONTENT_X:
					result = new cVariant(layout.contentX + offsetX);
					break;
				case PR_CONTENT_Y:
					result = new cVariant(layout.contentY + offsetY);
					break;
				case PR_FIXED_CELL_WIDTH:
					result = new cVariant(m_container.getFixedCellWidth());
					break;
				case PR_FIXED_CELL_HEIGHT:
					result = new cVariant(m_container.getFixedCellHeight());
					break;
				case PR_PARENT_ITEM:
				{
					cItem item = m_container.getParentItem();
					// Each read creates a new wrapper, so two reads give distinct script objects
					// over the same item; a container with no parent item reads as NULL.
					result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
				}
					break;
				case PR_TOP_CONTAINER:
				{
					cContainer container = m_container.getTopContainer();
					result = container == null ? cVariant.NULL : new cVariant(new cobjContainer(container));
				}
					break;
				case PR_FORM:
				{
					cForm form = m_container.getForm();
					result = form == null ? cVariant.NULL : new cVariant(new cobjForm(form));
				}
					break;
				case PR_FOCUSED_ITEM:
				{
					cItem item = m_container.getFocusedItem();
					result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
				}
					break;
				case PR_FOCUSED_ITEM_DEEP:
				{
					cItem item = m_container.getFocusedDeep();
					result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
				}
					break;
				case PR_FIRST_ITEM:
					// The count check keeps getItem from being called on an empty container, and a
					// null item still maps to NULL.
					if (m_container.getItemCount() == 0)
					{
						result = cVariant.NULL;
					}
					else
					{
						cItem item = m_container.getItem(0);
						result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
					}
					break;
				case PR_LAST_ITEM:
					if (m_container.getItemCount() == 0)
					{
						result = cVariant.NULL;
					}
					else
					{
						// Uses count minus one as the index, so a container of 3 items reads index
						// 2; the zero check above keeps this from asking for index -1.
						cItem item = m_container.getItem(m_container.getItemCount()-1);
						result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
					}
					break;
				case PR_FIRST_VISIBLE_ITEM:
					if (m_container.getVisibleCount() == 0)
					{
						result = cVariant.NULL;
					}
					else
					{
						// Indexes by visible position through getVisibleItem, guarded by
						// getVisibleCount the same way the plain item cases are guarded by
						// getItemCount.
						cItem item = m_container.getVisibleItem(0);
						result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
					}
					break;
				case PR_LAST_VISIBLE_ITEM:
					if (m_container.getVisibleCount() == 0)
					{
						result = cVariant.NULL;
					}
					else
					{
						cItem item = m_container.getVisibleItem(m_container.getVisibleCount()-1);
						result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
					}
					break;
				case PR_FIXED_CELLS:
					// The boolean is turned into 1 or 0 to fit the integer type code 4 this
					// property has in PROPS_TYPE, whereas visible hands its boolean straight to
					// cVariant.
					result = new cVariant(m_container.isFixedCells() ? 1 : 0);
					break;
				case PR_FIXED_COL_COUNT:
				{
					result = new cVariant(m_container.getFixedColCount());
				}
					break;
				case PR_FIXED_ROW_COUNT:
					result = new cVariant(m_container.getFixedRowCount());
					break;
				case PR_CHECKED:
					result = new cVariant(m_container.getCheckedIds());
					break;
				case PR_RADIO:
					result = new cVariant(m_container.getRadioId());
					break;
				case PR_DATA:
					result = new cVariant(m_container.getData());
					break;
				case PR_VISIBLE:
					result = new cVariant(m_container.isVisible());
					break;
				case PR_X:
					result = new cVariant(m_container.m_bounds.x + offsetX);
					break;
				case PR_Y:
					result = new cVariant(m_container.m_bounds.y + offsetY);
					break;
				default:
					// Any index outside the cases above, including negative ones or ones past
					// PR_Y, reads as NULL without a warning.
					result = cVariant.NULL;
					break;
			}
		}

		return result;
	}


	/**
	 * setPropValue
	 *
	 * @param context
	 * @param index
	 * @param value
	 * @throws Throwable
	 */
	public void setPropValue(cScriptContext context, int index, cVariant value) throws Throwable
	{
		// A null container is the only case that logs a warning; writes to read-only or
		// out-of-range indices fall into the empty branch below and are dropped silently.
		if (m_container == null)
		{
			context.getDebugConsole().warning("null container");
		}
		else if (!isPropWritable(context, index))
		{
		}
		else
		{
			switch (index)
			{
				// id and data are stored on the container directly, but style and visibility go
				// through the context's view, which receives the context together with the
				// container.
				case PR_ID:
					m_container.setId(value.getString(context));
					break;
				case PR_STYLE:
					context.getView().setContainerStyleId(context, m_container, value.getString(context));
					break;
				case PR_DATA:
					m_container.setData(value.getString(context));
					break;
				case PR_VISIBLE:
					// Any nonzero integer makes the container visible, and 0 hides it.
					context.getView().setContainerVisible(context, m_container, value.getInt(context) != 0);
					break;
			}
		}
	}


	/**
	 * load()
	 *
	 * @param stream
	 * @param engine
	 * @param version
	 * @throws IOException
	 */
	public void load(DataInputStream stream, cEngine engine, int version) throws IOException
	{
	}


	/**
	 * save()
	 *
	 * @param stream
	 * @param engine
	 * @throws IOException
	 */
	public void save(DataOutputStream stream, cEngine engine) throws IOException
	{
	}


	/**
	 * getThis()
	 *
	 * @return
	 */
	public Object getThis()
	{
		// assign calls getThis to find the container wrapper behind any IScriptObj, so this must
		// return the wrapper itself.
		return this;
	}


	/**
	 * isEnvReference
	 *
	 * @return
	 */
	public boolean isEnvReference()
	{
		return false;
	}


	/**
	 * assign()
	 *
	 * @param context
	 * @param rvalue
	 * @throws Throwable
	 */
	public void assign(cScriptContext context, IScriptObj rvalue) throws Throwable
	{
		// Copies only the reference, so both script objects then point at the same container; an
		// rvalue of any other type leaves this object unchanged without a warning.
		if (rvalue.getThis() instanceof cobjContainer)
			m_container = ((cobjContainer)rvalue.getThis()).m_container;
	}


	/**
	 * getObj()
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public IScriptObj getObj(cScriptContext context) throws Throwable
	{
		return this;
	}


	/**
	 * getItem()
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public Object getItem(cScriptContext context) throws Throwable
	{
		// Returns the raw container, which is null when none was given.
		return m_container;
	}


	/**
	 * unref()
	 *
	 * @param context
	 * @return
	 */
	public cVariant unref(cScriptContext context)
	{
		// Wraps this same object in a variant.
		return new cVariant(this);
	}

}
