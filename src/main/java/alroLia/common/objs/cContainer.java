/*
 * Keeps an ordered list of items, laid out as a grid, plus a second list of the items that are
 * visible. It moves focus, scrolls, finds the item under a point, renders, and saves and loads the
 * container in a binary form. Visible items map to grid cells row by row when vertical and column
 * by column otherwise, so each arrow-key move is index arithmetic over the visible list. An item
 * may own a child container. Lookups, focus moves, picking and rendering recurse into child
 * containers, while focusable counts and change notices travel up through the owning item. The
 * public layout fields (m_layout, m_colX, m_rowSize and the rest) are filled by a layouter and
 * must be set before geometry, scrolling, picking or rendering use them.
 */
package alroLia.common.objs;

import client.IClientPlatform;
import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cScripts;
import alroLia.common.script.cVariants;
import alroLia.common.script.objs.cobjItem;
import alroLia.common.struc.cBounds;
import alroLia.common.struc.cPoint;
import alroLia.common.struc.cRect;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;
import alroLia.common.utils.cAncBounds;
import alroLia.common.utils.cLayout;
import alroLia.common.utils.cPickResult;
import alroLia.common.utils.cRelative;

public class cContainer implements IPersistant {
	/**
	 * The ALIGN_* values live in the low three bits of m_flags, selected by MASK_ALIGN, so all
	 * five fit in the range 0 to 7.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;
	public static final int ALIGN_TOP = 2;
	public static final int ALIGN_BOTTOM = 3;
	public static final int ALIGN_CLIENT = 4;

	/**
	 * The F_ZONE_* values are separate bits that calcPointZoneFlags ORs together, so one point can
	 * report several zones at once, for example F_ZONE_WINDOW with F_ZONE_SCROLL_VERT and
	 * F_ZONE_SCROLL_UP.
	 */
	public static final int F_ZONE_BOUNDS = 0x01;
	public static final int F_ZONE_WINDOW = 0x02;
	public static final int F_ZONE_CONTENT_VIEW = 0x04;
	public static final int F_ZONE_CONTENT = 0x08;
	public static final int F_ZONE_SCROLL_HORZ = 0x10;
	public static final int F_ZONE_SCROLL_VERT = 0x20;
	public static final int F_ZONE_SCROLL_CROSS = 0x40;
	public static final int F_ZONE_SCROLL_UP = 0x80;
	public static final int F_ZONE_SCROLL_DOWN = 0x100;
	public static final int F_ZONE_SCROLL_LEFT = 0x200;
	public static final int F_ZONE_SCROLL_RIGHT = 0x400;

	/**
	 * One counter shared by every container and read only through nextUid, so uids handed out
	 * automatically keep increasing across all containers; items with a custom uid do not use it.
	 */
	private static int _uidNext = 0;

	/**
	 * Prototype table for persistence. An item's class id is its position in this array; save
	 * writes that id and load passes it to _newItem. Reordering the entries changes the meaning of
	 * stored data, and an item whose class is not listed makes save throw.
	 */
	private static cItem[] _registered = {
			new cItem(null), new cTextItem(null),
	};

	/**
	 * Layout of m_flags: bits 0 to 2 hold alignment, 0x10 is smooth scroll and 0x20 hides a
	 * top-level container. save writes m_flags as one byte and load reads it back unsigned, so
	 * only the low eight bits survive a round trip.
	 */
	private static final int MASK_ALIGN = 0x07;
	private static final int F_SMOOTH_SCROLL = 0x10;
	private static final int F_INVISIBLE = 0x20;

	// состояние
	private boolean m_vertical = true;
	/**
	 * Holds every item, visible or hidden, in list order. Each item's cached getIndex must equal
	 * its position here, because indexOf and remove(cItem) trust that cached value instead of
	 * searching.
	 */
	private final Vector m_items = new Vector();

	/**
	 * Not assigned anywhere in this class; getIndex only reports it.
	 */
	int m_index = -1;
	/**
	 * Cached style index. getStyle passes it to skin.styleIndex and stores the returned index back
	 * here. It is -1 before the first lookup.
	 */
	private int m_hintStyle = -1;

	/**
	 * Bit set holding alignment, smooth-scroll and hidden flags, in the layout shown at
	 * MASK_ALIGN.
	 */
	private int m_flags;
	/**
	 * Position of the focused item within the visible list, not within m_items, or -1 when nothing
	 * here is focused. insert, remove and changedVisibility shift it so it stays on the same item.
	 */
	private int m_focusIndex = -1;
	private int m_visibleCount;
	/**
	 * Item indexes of the visible items, in ascending order. Only the first m_visibleCount entries
	 * count; the array can be longer because changedVisibility enlarges it with spare slots.
	 */
	private int[] m_visibleIndexes;

	/**
	 * Grid size. updateColsRows derives it from the visible count and the fixed count of the main
	 * axis.
	 */
	private int m_colCount;
	private int m_rowCount;

	/**
	 * In vertical mode the number of columns per row; in horizontal mode m_fixedRowCount is the
	 * number of rows per column. The setters ignore values below 1, but updateColsAndRows and load
	 * assign these fields directly.
	 */
	private int m_fixedColCount;
	private int m_fixedRowCount;
	/**
	 * When nonzero, updateColsAndRows divides the available width or height by this cell size to
	 * recompute the fixed count of the main axis.
	 */
	private int m_fixedCellWidth;
	private int m_fixedCellHeight;
	private short[] m_fixedColSizes;
	private short[] m_fixedRowSizes;
	private boolean m_fixedCells;

	// геометрия, заполняется layouter'ом
	public int m_widthMin;
	public int m_heightMin;

	public int m_widthOriginal;
	public int m_widthMinOriginal;

	/**
	 * Total content size. getWidthFull and getHeightFull add the style's margin and padding to it.
	 */
	public int m_contentW;
	public int m_contentH;
	/**
	 * Row heights, column widths, and their offsets from the content origin, one entry per grid
	 * row or column. Rendering, hit testing and the cell-visibility tests index these arrays
	 * directly by row and column.
	 */
	public int[] m_rowSize;
	public int[] m_colSize;
	public int[] m_rowY;
	public int[] m_colX;
	public int[] m_colSizeMin;
	public boolean m_scrollHorz;
	public boolean m_scrollVert;

	/**
	 * Layout result giving the window, client and content rectangles. render returns early while
	 * it is null; most other geometry and scroll methods read it without a null check.
	 */
	public cLayout m_layout;
	/**
	 * Container size. calcPointZoneFlags treats points outside 0..w and 0..h as outside the
	 * container, and render draws nothing when either side is zero or less.
	 */
	public cBounds m_bounds = new cBounds();

	public cPoint m_scroll = new cPoint(); // смещение контента внутри
											// контейнера
	public cPoint m_scrollTo = new cPoint(); // смещение контента внутри
												// контейнера, для анимации
	public cPoint m_scrollRendered = new cPoint();
	/**
	 * render sets this to true when a pass finishes; resetRenderedFlags clears it.
	 */
	public boolean m_renderedBefore = false;
	public boolean m_fullyVisible = true;

	/**
	 * The item whose default state is set, tracked by changedItemDefaultState. focuseDefault tries
	 * it before any other item when focus enters from an edge or through moveFocusFirst or
	 * moveFocusLast.
	 */
	private cItem m_defaultItem;

	/**
	 * Time stamps of the last full change and the last partial change. isChanged and
	 * isChangedPartial compare them with a caller's apply time.
	 */
	private long m_changed = 0;
	private long m_changedPartial = 0;

	/**
	 * Number of visible focusable items, kept up to date by add, insert, remove, changedVisibility
	 * and changedFocusable. updateFocusableCount recounts it from scratch and leaves out items
	 * whose child container has nothing focusable.
	 */
	private int m_focusableCount = 0;

	/**
	 * A container is either top-level, owned by a containers list, or nested, owned by the item in
	 * m_parentItem. Each constructor sets only one of the two, and the page, form, focus and
	 * visibility lookups branch on which one is present.
	 */
	private cContainers m_containers;
	private cScripts m_scripts;
	private String m_id, m_styleId;

	private cItem m_parentItem;

	/**
	 * reset runs first, so the item list, grid settings and scroll start from their defaults
	 * before the owner, ids and script set are stored.
	 */
	public cContainer(cEngine engine, cContainers containers,
			String id, String styleId) {
		reset();
		m_containers = containers;
		m_id = id;
		m_styleId = styleId;
		m_scripts = new cScripts(engine);
	}

	/**
	 * Top-level container whose id and style id stay null until setId, setStyleId or load sets
	 * them.
	 */
	public cContainer(cEngine engine, cContainers containers) {
		reset();
		m_containers = containers;
		m_scripts = new cScripts(engine);
	}

	/**
	 * Nested container owned by parentItem. Its page, form, focus and visibility are taken from
	 * that item.
	 */
	public cContainer(cEngine engine,
			cItem parentItem, String id, String styleId) {
		reset();
		m_parentItem = parentItem;
		m_id = id;
		m_styleId = styleId;
		m_scripts = new cScripts(engine);
	}

	/**
	 * Nested container with no id or style id yet.
	 */
	public cContainer(cEngine engine, cItem parentItem) {
		reset();
		m_parentItem = parentItem;
		m_scripts = new cScripts(engine);
	}

	public int getFocusableCount() {
		return m_focusableCount;
	}

	/**
	 * Masks m_flags so the smooth-scroll and hidden bits do not leak into the alignment value.
	 */
	public int getAlign() {
		return m_flags & MASK_ALIGN;
	}

	/**
	 * Clears the three alignment bits before setting the new value, so it fully replaces the old
	 * one. Inputs above 7 keep only their low three bits; for example, 9 becomes 1.
	 */
	public void setAlign(int a) {
		m_flags &= ~MASK_ALIGN;

		m_flags |= (a & MASK_ALIGN);
	}

	/**
	 * True when the owning item takes focus itself but this container has nothing focusable, so
	 * the item acts as a single unit.
	 */
	public boolean isCompositeItem() {
		return m_parentItem != null && m_parentItem.isFocusable()
				&& m_focusableCount == 0;
	}

	public cScripts getScripts() {
		return m_scripts;
	}

	/**
	 * Uses the containers list when one is present, otherwise asks the parent item, and returns
	 * null when neither owner is set.
	 */
	public cPage getPage() {
		return m_containers == null ? m_parentItem == null ? null : m_parentItem
				.getPage()
				: m_containers.getPage();
	}

	/**
	 * The order here is reversed compared with getPage: the parent item is consulted before the
	 * containers list.
	 */
	public cForm getForm() {
		return m_parentItem != null ? m_parentItem.getForm()
				: m_containers != null ? m_containers.getForm() : null;
	}

	public cItem getParentItem() {
		return m_parentItem;
	}

	public cContainers getContainers() {
		return m_containers;
	}

	public String getId() {
		return m_id;
	}

	public void setId(String s) {
		m_id = s;
	}

	public int getIndex() {
		return m_index;
	}

	public String getStyleId() {
		return m_styleId;
	}

	public void setStyleId(String s) {
		m_styleId = s;
	}

	/**
	 * Resolves the style through page, then style sheet, then skin. Returns null when there is no
	 * page or style sheet, and updates m_hintStyle on every successful lookup.
	 */
	public cStyle getStyle()
	{
		cStyle style = null;

		cPage page = getPage();

		if (page != null) {
			cStyleSheet ss = page.getStyleSheet();

			if (ss != null) {
				cSkin skin = ss.getSkin();

				// The previous index goes in and the returned index is stored, so the next call
				// starts from the last result.
				m_hintStyle = skin.styleIndex(m_styleId, m_hintStyle);

				style = skin.styleGetEx(m_hintStyle);
			}
		}

		return style;
	}

	public boolean isVertical() {
		return m_vertical;
	}

	public void setVertical(boolean vertical) {
		m_vertical = vertical;
	}

	public int getFixedColCount() {
		return m_fixedColCount;
	}

	/**
	 * The grid is not recomputed here; m_colCount and m_rowCount change only at the next
	 * updateColsRows.
	 */
	public void setFixedColCount(int fixedColCount) {
		if (fixedColCount >= 1) {
			m_fixedColCount = fixedColCount;
		}
	}

	public int getFixedRowCount() {
		return m_fixedRowCount;
	}

	public void setFixedRowCount(int fixedRowCount) {
		if (fixedRowCount >= 1) {
			m_fixedRowCount = fixedRowCount;
		}
	}

	public int getFixedCellWidth() {
		return m_fixedCellWidth;
	}

	public void setFixedCellWidth(int fixedCellWidth) {
		m_fixedCellWidth = fixedCellWidth;
	}

	public int getFixedCellHeight() {
		return m_fixedCellHeight;
	}

	public void setFixedCellHeight(int fixedCellHeight) {
		m_fixedCellHeight = fixedCellHeight;
	}

	public short[] getFixedColSizes() {
		return m_fixedColSizes;
	}

	public void setFixedColSizes(short[] colSizes) {
		m_fixedColSizes = colSizes;
	}

	public short[] getFixedRowSizes() {
		return m_fixedRowSizes;
	}

	public void setFixedRowSizes(short[] rowSizes) {
		m_fixedRowSizes = rowSizes;
	}

	public boolean isFixedCells() {
		return m_fixedCells;
	}

	public void setFixedCells(boolean fixedCells) {
		m_fixedCells = fixedCells;
	}

	public int getColCount() {
		return m_colCount;
	}

	public int getRowCount() {
		return m_rowCount;
	}

	public int getItemCount() {
		return m_items.size();
	}

	public int getVisibleCount() {
		return m_visibleCount;
	}

	/**
	 * Limits the range of its input: negative positions give 0, positions at or past the visible
	 * count give the count itself, and the rest give the stored item index. Example: with visible
	 * item indexes {1, 4, 7}, position 1 gives 4 and position 5 gives 3.
	 */
	public int fromVisibleIndex(int visibleIndex) {
		return visibleIndex < 0 ? 0
				: visibleIndex >= m_visibleCount ? m_visibleCount
						: m_visibleIndexes[visibleIndex];
	}

	/**
	 * Maps a visible position to the item index stored there. It returns -1 when U.isValidIndex
	 * rejects the position against m_visibleCount. getVisibleItem is built on this mapping.
	 */
	public int getVisibleIndex(int index) {
		return U.isValidIndex(index, m_visibleCount) ? m_visibleIndexes[index]
				: -1;
	}

	/**
	 * Unchecked access: the position must be below m_visibleCount. It is used inside loops whose
	 * bounds already ensure that.
	 */
	public final cItem _getVisibleItem(int visibleIndex) {
		return (cItem) m_items.elementAt(m_visibleIndexes[visibleIndex]);
	}

	/**
	 * Gives null for positions outside the visible list, because getItem turns the -1 from
	 * getVisibleIndex into null. The move and render loops rely on this for empty cells in a short
	 * last row.
	 */
	public cItem getVisibleItem(int visibleIndex) {
		return getItem(getVisibleIndex(visibleIndex));
	}

	public final cItem _getItem(int index) {
		return (cItem) m_items.elementAt(index);
	}

	/**
	 * Bounds-checked: returns null for any index outside 0 to count-1.
	 */
	public cItem getItem(int index) {
		return index < 0 || index >= getItemCount() ? null : _getItem(index);
	}

	/**
	 * Depth-first search from the last item backwards, hidden items included, comparing hotkeys
	 * without regard to case. An item's own hotkey is checked before its child container, so later
	 * items and their descendants win over earlier ones. A null hotkey returns null at once.
	 */
	public cItem findByHotkey(String hotkey)
	{
		cItem item = null;

		if (hotkey != null) {
			String hkey = hotkey.toLowerCase();

			for (int i = getItemCount() - 1; i >= 0; i--) {
				// Find item, has hotkey
				cItem curItem = getItem(i);

				String curHkey = curItem.getHotkey();

				if (curHkey != null && curHkey.toLowerCase().equals(hkey)) {
					return curItem;
				}

				// Try to find in child container
				if (curItem.hasChildContainer()) {
					cItem item2 = curItem.getChildContainer().findByHotkey(hkey);

					if (item2 != null){
						return item2;
					}
				}
			}

			item = null;
		}

		return item;
	}

	/**
	 * Same backward, depth-first order as findByHotkey, but the id must match exactly, case
	 * included. A null kId never matches, because equals(null) is false.
	 */
	public synchronized cItem findById(String kId)
	{
		for (int i = getItemCount() - 1; i >= 0; i--) {
			// Find item, has id
			cItem curItem = getItem(i);

			String curI = curItem.getId();

			if (curI != null && curI.equals(kId)) {
				return curItem;
			}

			// Try to find in child container
			if (curItem.hasChildContainer()) {
				cItem item2 = curItem.getChildContainer().findById(kId);

				if (item2 != null){
					return item2;
				}
			}
		}

		return null;
	}

	/**
	 * Same backward, depth-first order, matching on the uid that add or insert assigned, or on the
	 * custom uid the item brought.
	 */
	public synchronized cItem findByUid(int uid) {
		for (int i = getItemCount() - 1; i >= 0; i--) {
			// Find item, has uid
			cItem curItem = getItem(i);

			if (curItem.getUid() == uid) {
				return curItem;
			}

			// Try to find in child container
			if (curItem.hasChildContainer()) {
				cItem item2 = curItem.getChildContainer().findByUid(uid);

				if (item2 != null) {
					return item2;
				}
			}
		}

		return null;
	}

	/**
	 * Reads the item's cached index instead of searching, so the item must belong to this
	 * container for the result to mean anything.
	 */
	public int indexOf(cItem item) {
		return item.getIndex();
	}

	public int visibleIndexOf(cItem item) {
		return item.getVisibleIndex();
	}

	/**
	 * Walks visible positions from the last one down to start and lowers each item's cached
	 * visible index by one. Callers run it after m_visibleIndexes and m_visibleCount already
	 * reflect the removal.
	 */
	private void decItemsVisibleIndex(int start) {
		for (int i = m_visibleCount - 1; i >= start; i--) {
			_getVisibleItem(i).decVisibleIndex();
		}
	}

	/**
	 * Raises by one the cached visible index of every item from start to the end. Callers run it
	 * while those slots still hold the items that are about to move right.
	 */
	private void incItemsVisibleIndex(int start) {
		for (int i = m_visibleCount - 1; i >= start; i--) {
			_getVisibleItem(i).incVisibleIndex();
		}
	}

	/**
	 * After an element has left m_items, the items now at start and beyond have moved down one
	 * place, so their cached indexes drop by one.
	 */
	private void decItemsIndex(int start) {
		for (int i = m_items.size() - 1; i >= start; i--) {
			_getItem(i).decIndex();
		}
	}

	/**
	 * After an insert at start-1, the items from start onward have moved up one place in m_items.
	 */
	private void incItemsIndex(int start) {
		for (int i = m_items.size() - 1; i >= start; i--) {
			_getItem(i).incIndex();
		}
	}

	/**
	 * Called after an item's visible flag has changed. It brings the visible list, the focus
	 * position and the focusable count back in line, then rebuilds the grid. Example: visible item
	 * indexes are {0, 3, 5} and item 4 becomes visible. findNearVisibleIndex(4) gives slot 2,
	 * slots from 2 on shift right to give {0, 3, 4, 5}, item 4 gets visible index 2, and item 5
	 * moves to visible index 3.
	 */
	public synchronized void changedVisibility(cItem item) {
		// первоначальный индекс
		int idx = indexOf(item);
		int vidx = visibleIndexOf(item);
		int nvidx = findNearVisibleIndex(idx);

		if (idx != -1) {
			if (item.getVisibleFlag()) {
				// Only an item that is not already in the visible list is inserted, so a repeated
				// call with the flag set does not add it a second time.
				if (vidx == -1) {
					// holder enough?
					if (m_visibleCount + 1 > U.ar_size(m_visibleIndexes))
						m_visibleIndexes = U.ar_resize(m_visibleIndexes,
								m_visibleCount + 10);

					// shift
					int c = (m_visibleCount - nvidx);

					if (c > 0)
						System.arraycopy(m_visibleIndexes, nvidx,
								m_visibleIndexes, nvidx + 1, c);

					// set new visible index
					m_visibleIndexes[nvidx] = idx;

					++m_visibleCount;

					item.setVisibleIndex(nvidx);
					// If focus was at or after the insertion slot, it moves one place right so it
					// stays on the same item.
					if (nvidx <= m_focusIndex) ++m_focusIndex;

					// The new item already holds nvidx, so only the items behind it, now in slots
					// nvidx+1 onward, raise their cached positions.
					incItemsVisibleIndex(nvidx + 1);
				}

				// focusable flag
				if (item.isFocusable()) incFocusableCount();
			} else {
				// Focus is settled before the slot is removed. If this was the only visible item,
				// focus is cleared. Otherwise focus moves back one when the hidden slot lay before
				// it, and the result is passed with bounds 0 and m_visibleCount - 2, the last
				// position that will exist after removal.
				if (m_visibleCount == 1)
					m_focusIndex = -1;
				else if (m_focusIndex != -1)
					focusItem(U.ensureRange(vidx != -1 && vidx < m_focusIndex
							? m_focusIndex - 1 : m_focusIndex, 0,
							m_visibleCount - 2));

				// The entries after vidx slide one place left over the hidden item's entry,
				// keeping the visible list in ascending order.
				if (vidx != -1) {
					int c = (m_visibleCount - vidx - 1);

					if (c > 0)
						System.arraycopy(m_visibleIndexes, vidx + 1,
								m_visibleIndexes, vidx, m_visibleCount - vidx
										- 1);

					--m_visibleCount;

					item.setVisibleIndex(-1);

					decItemsVisibleIndex(vidx);
				}

				// focusable flag
				if (item.isFocusable()) decFocusableCount();
			}
		}

		// Runs even when the item does not belong to this container (idx is -1), so the grid is
		// always recomputed.
		updateColsRows();
	}

	/**
	 * Only visible items count toward m_focusableCount, so a hidden item changing its focusable
	 * state leaves the count unchanged.
	 */
	public void changedFocusable(cItem item) {
		if (item.isFocusable()) {
			if (item.getVisibleFlag()) incFocusableCount();
		} else {
			if (item.getVisibleFlag()) decFocusableCount();
		}
	}

	/**
	 * Appends at the end and assigns a fresh uid unless the item carries its own. A visible item's
	 * index is appended to the visible list; nothing else shifts, because the new entry comes last
	 * in both lists.
	 */
	public synchronized void add(cItem item) {
		if (!item.isCustomUid()) item.setUid(nextUid());

		m_items.addElement(item);
		item.setParentContainer(this);
		item.setIndex(m_items.size() - 1);

		if (item.getVisibleFlag()) {
			// add to array
			m_visibleIndexes = U.ar_add(m_items.size() - 1,
					m_visibleIndexes, m_visibleCount, 10);

			item.setVisibleIndex(m_visibleCount);
			++m_visibleCount;

			// item focusable?
			if (item.isFocusable()) ++m_focusableCount;
		} else {
			item.setVisibleIndex(-1);
		}

		updateColsRows();
	}

	/**
	 * Returns the first visible slot whose item index is at or above itemIndex, or m_visibleCount
	 * when every visible item comes before it; with no visible items the result is 0. Example: for
	 * visible {2, 6, 9}, itemIndex 7 gives slot 2 and itemIndex 10 gives 3.
	 */
	public int findNearVisibleIndex(int itemIndex) {
		int c = m_visibleCount;
		int s = 0;

		for (int i = 0; i < m_visibleCount; ++i) {
			// search near
			if (m_visibleIndexes[i] >= itemIndex) {
				s = i;
				break;
			}

			// not found, currently end
			if (i == m_visibleCount - 1) s = c;
		}

		return s;
	}

	/**
	 * Places the item at i, or appends it when i is at or past the end. It shifts the cached
	 * indexes of later items and every visible entry whose item moved, then, if the item is
	 * visible, inserts it into the visible list at the nearest slot and moves focus along.
	 */
	public synchronized void insert(cItem item, int i) {
		if (!item.isCustomUid()) item.setUid(nextUid());

		// add to item pool
		if (i >= getItemCount()) {
			i = getItemCount();

			m_items.addElement(item);
			item.setIndex(i);
		} else {
			m_items.insertElementAt(item, i);
			item.setIndex(i);
		}

		item.setParentContainer(this);

		// The items after i moved one place down in m_items, so they raise their cached index.
		incItemsIndex(i + 1);

		// This is worked out before the new entry exists. Every visible slot from nvi on names an
		// item at old index i or higher, and all of those moved up by one, hence the increment
		// loop below.
		int nvi = findNearVisibleIndex(i);

		// update near visible elements
		for (int ii = nvi; ii < m_visibleCount; ++ii) {
			++m_visibleIndexes[ii];
		}

		if (item.getVisibleFlag()) {
			item.setVisibleIndex(nvi);
			if (nvi <= m_focusIndex) ++m_focusIndex;

			// Runs before the array insert, while slots nvi to count-1 still hold the items that
			// will move right. The new item already has nvi, so it is not bumped.
			incItemsVisibleIndex(nvi);

			m_visibleIndexes = U.ar_insert(i, nvi, m_visibleIndexes,
					m_visibleCount, 10);
			++m_visibleCount;

			// item focusable
			if (item.isFocusable()) incFocusableCount();
		} else {
			item.setVisibleIndex(-1);
		}

		updateColsRows();

		updateSize();
	}

	/**
	 * Recomputes how many cells fit along the main axis from the available size sw or sh, then
	 * rebuilds the grid counts. The cell size is made absolute with cRelative.toAbsolute against
	 * the same size. Example: in vertical mode with sw 240 and an absolute cell width of 80, there
	 * are 3 columns.
	 */
	public void updateColsAndRows(int sw,int sh)
	{
		if (isVertical()) {
			if (m_fixedCellWidth != 0)
				m_fixedColCount = (int) sw
						/ cRelative.toAbsolute(m_fixedCellWidth, sw);
		} else {
			if (m_fixedCellHeight != 0)
				m_fixedRowCount = (int) sh
						/ cRelative.toAbsolute(m_fixedCellHeight, sh);
		}

		updateColsRows();
	}

	/**
	 * The main axis is fixed and the other is rounded up. Example: vertical, 7 visible items, 3
	 * columns: rows = (7 + 2) / 3 = 3, and the last row holds one item. A fixed count of 0 or less
	 * gives 0 for the derived side, which isInvalidTable reports as empty.
	 */
	public void updateColsRows() {
		int c = m_visibleCount;

		if (m_vertical) {
			m_colCount = m_fixedColCount;
			m_rowCount = m_fixedColCount > 0 ? (c + m_fixedColCount - 1)
					/ m_fixedColCount : 0;
		} else {
			m_rowCount = m_fixedRowCount;
			m_colCount = m_fixedRowCount > 0 ? (c + m_fixedRowCount - 1)
					/ m_fixedRowCount : 0;
		}
	}

	/**
	 * Zeroes the current and rendered offsets; m_scrollTo is not touched here.
	 */
	public void resetScroll() {
		m_scrollRendered.x = 0;
		m_scrollRendered.y = 0;

		m_scroll.x = 0;
		m_scroll.y = 0;
	}

	/**
	 * The item's own cached visible index gives its slot in the visible list (-1 for a hidden
	 * item). The entries are adjusted only afterwards.
	 */
	public synchronized void remove(int index) {
		getItemCount();

		cItem item = getItem(index);
		m_items.removeElementAt(index);
		decItemsIndex(index);

		int vi = item.getVisibleIndex();

		// focus index
		if (vi != -1 && m_focusIndex >= 0) {
			// If focus was at or after the removed slot, it moves back one. When the removed item
			// itself was focused, focus lands on the previous item, or -1 if it was in slot 0.
			if (m_focusIndex >= vi) --m_focusIndex;
		}

		// Every visible entry at or past the removed index drops by one. The removed item's own
		// entry, if it had one, is then overwritten by the slide below.
		for (int i = m_visibleCount - 1; i >= 0; --i) {
			if (m_visibleIndexes[i] >= index) --m_visibleIndexes[i];
		}

		// The branch is chosen by the visible flag; in a consistent state that agrees with vi not
		// being -1.
		if (item.getVisibleFlag()) {
			int sz = (m_visibleCount - vi - 1);

			if (sz > 0)
				System.arraycopy(m_visibleIndexes, vi + 1, m_visibleIndexes,
						vi, sz);

			--m_visibleCount;

			decItemsVisibleIndex(vi);

			if (item.isFocusable()) decFocusableCount();
		}

		updateColsRows();
	}

	/**
	 * Clears the items and the visible list but, unlike reset, keeps the fixed-grid settings and
	 * the scroll position.
	 */
	public synchronized void removeAll() {
		m_items.removeAllElements();

		m_visibleIndexes = null;
		m_visibleCount = 0;

		m_focusIndex = 0;

		updateColsRows();
	}

	/**
	 * Besides counting, asks the container that holds the parent item to recount. That recount
	 * leaves the parent item out when this container has nothing focusable.
	 */
	private void incFocusableCount() {
		m_focusableCount++;
		if (m_parentItem != null && m_parentItem.getParentContainer() != null)
			m_parentItem.getParentContainer().updateFocusableCount();
	}

	private void decFocusableCount() {
		m_focusableCount--;
		if (m_parentItem != null && m_parentItem.getParentContainer() != null)
			m_parentItem.getParentContainer().updateFocusableCount();
	}

	/**
	 * Full recount over the visible items: a focusable item counts unless it has a child container
	 * whose count is zero. Example: three focusable items, one of them owning a child with nothing
	 * focusable, give 2. The recount does not go further up the tree.
	 */
	private void updateFocusableCount() {
		int c = 0;

		for (int i = 0, count = getVisibleCount(); i < count; i++) {
			cItem item = getVisibleItem(i);
			if (item.isFocusable()) {
				if (item.getChildContainer() == null
						|| item.getChildContainer().getFocusableCount() > 0)
					c++;
			}
		}
		m_focusableCount = c;
	}

	/**
	 * Trusts the item's cached index, so the item must belong to this container.
	 */
	public void remove(cItem item)
	{
		remove(indexOf(item));
	}

	/**
	 * сброс
	 */
	public synchronized void reset() {
		// Empties the container and restores a grid with fixed counts of 1; with no visible items
		// that means 0 rows. Id, style id, flags, orientation, focus index and scripts are kept,
		// so load sets focus separately.
		m_defaultItem = null;

		m_items.removeAllElements();

		m_visibleCount = 0;
		m_focusableCount = 0;

		m_fixedCells = false;
		m_fixedColCount = 1;
		m_fixedRowCount = 1;
		m_fixedCellWidth = 0;
		m_fixedCellHeight = 0;
		m_fixedColSizes = null;
		m_fixedRowSizes = null;

		resetScroll();

		updateColsRows();
	}

	private void updateSize() {
	}

	/**
	 * Writes fields in the fixed order that load reads them back: ids, the flags byte,
	 * orientation, fixed-grid settings, the item count, then each item as a class-id byte followed
	 * by its own data, then the scripts. A change here needs the matching change in load.
	 */
	@Override
	public synchronized void save(DataOutputStream os) throws Throwable
	{
		U.writeNullOrUTF(os, m_id);
		U.writeNullOrUTF(os, m_styleId);

		os.writeByte(m_flags);

		os.writeBoolean(m_vertical);

		// Counts and cell sizes go out as 16-bit values. load reads the counts back signed and the
		// cell sizes unsigned.
		os.writeShort(m_fixedColCount);
		os.writeShort(m_fixedRowCount);
		os.writeShort(m_fixedCellWidth);
		os.writeShort(m_fixedCellHeight);
		U.writeShortArrayW(os, m_fixedColSizes);
		U.writeShortArrayW(os, m_fixedRowSizes);
		os.writeBoolean(m_fixedCells);

		// items count
		int s = getItemCount();
		// Written as a short and read back unsigned, so item counts up to 65535 round-trip.
		os.writeShort(s);

		// An item whose class is missing from _registered throws before its id byte is written,
		// after the earlier fields have already gone to the stream.
		for (int i = 0; i < s; ++i) {
			// item
			cItem item = getItem(i);

			// class id
			int classId = _itemClassId(item.getClass());

			// ...save class id, for load operation
			if (classId == -1)
				throw new Exception("not registerd item class : "
						+ item.getClass().getName());

			os.writeByte(classId);

			item.save(os);
		}

		m_scripts.save(os);
	}

	/**
	 * Starts from reset so no earlier items remain, then reads in the order save wrote. Each item
	 * is created from its class id, linked to this container before its own load runs, and then
	 * added through add. add assigns the index, the visible slot and, unless the uid is custom, a
	 * fresh uid.
	 */
	@Override
	public synchronized void load(DataInputStream is, int version)
			throws Throwable
	{
		// reset
		reset();

		// reset leaves the focus index alone, so it is cleared here.
		m_focusIndex = -1;

		int s;

		m_id = U.readNullOrUTF(is);
		m_styleId = U.readNullOrUTF(is);

		m_flags = is.readUnsignedByte();

		m_vertical = is.readBoolean();

		m_fixedColCount = is.readShort();
		m_fixedRowCount = is.readShort();

		m_fixedCellWidth = is.readUnsignedShort();
		m_fixedCellHeight = is.readUnsignedShort();

		m_fixedColSizes = U.readShortArrayW(is);
		m_fixedRowSizes = U.readShortArrayW(is);

		m_fixedCells = is.readBoolean();

		// items count
		s = is.readUnsignedShort();

		for (int i = 0; i < s; ++i) {
			// The class id selects the prototype in _registered; an id past the table's end
			// throws.
			cItem item = _newItem(is.readUnsignedByte(),getScripts().getEngine());

			item.setParentContainer(this);
			item.load(is, version);

			add(item);

			// The item's default state comes from its own load, and registering it here lets
			// focuseDefault find it later.
			if(item.isDefaultState()) {
				changedItemDefaultState(item);
			}
		}

		m_scripts.load(is, version);
	}

	@Override
	public String toString() {
		return "[container id:" + m_id + " itemCount:" + getItemCount()
				+ " style:" + m_styleId + "]";
	}

	public int getFocusIndex() {
		return m_focusIndex;
	}

	public boolean hasFocus() {
		return m_focusIndex != -1;
	}

	/**
	 * Requires focus on an existing visible item. isFocusedCell only requires a grid cell, which
	 * in a short last row can lie past the last item.
	 */
	public boolean isFocusedItem()
	{
		return m_focusIndex >= 0 && m_focusIndex < getVisibleCount();
	}

	public boolean isFocusedCell()
	{
		return m_focusIndex >= 0 && m_focusIndex < m_colCount * m_rowCount;
	}

	public cItem getFocusedItem()
	{
		return getVisibleItem(m_focusIndex);
	}

	/**
	 * Follows the focused item down through nested containers by way of cItem.getFocusedDeep; null
	 * when nothing is focused here.
	 */
	public cItem getFocusedDeep()
	{
		cItem item = getFocusedItem();

		return item == null ? null : item.getFocusedDeep();
	}

	public cContainer getFocusedContainer()
	{
		cItem item = getFocusedItem();

		return item == null ? null : item.getFocusedContainer();
	}

	/**
	 * Returns 2 when this top-level container is the one focused in its list, the parent item's
	 * type for a nested container, and 0 otherwise.
	 */
	public int getFocusType(){
		int type = 0;

		if (m_containers != null) {
			if(m_containers.getFocused() == this) {
				type = 2;
			}
		}
		else if (m_parentItem != null) {
			type = m_parentItem.getFocusType();
		}

		return type;
	}

	/**
	 * Only stores the position; it runs no focus callbacks and does not mark the container
	 * changed.
	 */
	private void focusItem(int index) {
		if (m_focusIndex != index) {
			m_focusIndex = index;
		}
	}

	/**
	 * для клика
	 * 
	 * @param focusItem
	 */
	public void focusItem(cItem focusItem) {
		// Hidden items have no visible index and are ignored; an item that is already focused is
		// left as is.
		if (getFocusedItem() != focusItem) {
			int vi = visibleIndexOf(focusItem);

			if (vi != -1) {
				focusItem(vi);
			}
		}
	}

	/**
	 * Returns false without doing anything when already focused. Otherwise it marks a change, then
	 * either focuses the first item when nothing is focused yet and moveFocusFirst succeeds, or
	 * enters the container as a whole: exit notices for the form's current focus, focus on the
	 * owner, then onContainerEnter.
	 */
	public boolean focus() {
		boolean res = false;

		if (!isFocused())
		{
			changed();

			if (m_focusIndex == -1 && getItemCount() > 0 && moveFocusFirst()) {
				res = true;
			} else {
				cForm form = getForm();

				cPage page = form.getPage();

				IView view = page.getViewManager();

				cContainer focusedContainer = null;
				cItem focusedItem = form.getFocusedItem();

				// Exit is reported for the form's focused item if there is one, otherwise for its
				// deepest focused container. The same values are then passed to onContainerEnter.
				if (focusedItem != null) {
					view.onItemExit(focusedItem);
				} else {
					focusedContainer = form.getFocusedContainerDeep();

					if (focusedContainer != null)
						view.onContainerExit(focusedContainer);
				}

				if (m_parentItem != null) {
					m_parentItem.focus();
				} else {
					if (m_containers != null)
						m_containers.focusContainer(this);
				}

				view.onContainerEnter(this, focusedItem, focusedContainer);

				res = true;
			}
		}

		return res;
	}

	/**
	 * Same backward, depth-first order as findByHotkey, but the match is case-sensitive and only
	 * items with an on_click script qualify. The result is a script context for that script with
	 * the item as both object arguments and as the only value in the result list. A matching item
	 * without the script does not end the search.
	 */
	public cScriptContext findHotScriptCall(IView view, String hotkey) {
		for (int i = getItemCount() - 1; i >= 0; --i) {
			// Find item, has hotkey
			cItem curItem = getItem(i);

			if (curItem.getHotkey() != null
					&& curItem.getHotkey().equals(hotkey)) {
				cScript script = curItem.getScripts().find("on_click");

				if (script != null) {
					cVariants result = new cVariants();
					result.appendObj(new cobjItem(curItem));

					cobjItem obj = new cobjItem(curItem);

					return new cScriptContext(null, view, getPage(), getForm(),
							obj, obj, script, result, null);
				}
			}

			// Try to find in child container
			if (curItem.hasChildContainer()) {
				cScriptContext callCtx = curItem.getChildContainer()
						.findHotScriptCall(view, hotkey);

				if (callCtx != null)
					return callCtx;
			}
		}

		return null;
	}

	/**
	 * False when there is no default item, it is not focusable, or its focus call fails.
	 */
	private boolean focuseDefault()
	{
		cItem item = m_defaultItem;

		return item != null && item.isFocusable() && item.focus();
	}

	/**
	 * Tries the default item first, then asks each visible item in order to take focus at its
	 * start, returning true at the first one that accepts. Only after the default item wins is the
	 * focused item also told to go to its first position. Returns false when no item accepts.
	 */
	public boolean moveFocusFirst()
	{
		boolean bRet = true;

		// default?
		if (focuseDefault()) {
		} else {
			// attempt
			for (int i = 0, visibleCount = getVisibleCount(); i < visibleCount; ++i) {
				cItem item = getVisibleItem(i);

				if (item != null) {
					if (item.moveFocusFirst()) {
						// stop
						return bRet;
					}
				}
			}

			bRet = false;
		}

		if (bRet) {
			cItem item = getFocusedItem();
			if (item != null) {
				item.moveFocusFirst();
			}
		}

		return bRet;
	}

	/**
	 * Mirror of moveFocusFirst: after the default item, it walks the visible items from last to
	 * first and asks each to take focus at its end.
	 */
	public boolean moveFocusLast()
	{
		boolean bRet = true;

		// default?
		if (focuseDefault()) {
		} else {
			// attempt
			for (int visibleCount = getVisibleCount(),i = visibleCount - 1;i >= 0;--i) {
				cItem item = getVisibleItem(i);

				if (item != null) {
					if (item.moveFocusLast()) {
						// stop
						return bRet;
					}
				}
			}

			bRet = false;
		}

		if (bRet) {
			cItem item = getFocusedItem();
			if (item != null) {
				item.moveFocusLast();
			}
		}

		return bRet;
	}

	/**
	 * True when either side of the grid is zero, for example no visible items. Every move method
	 * checks this first.
	 */
	public boolean isInvalidTable() {
		return m_colCount * m_rowCount <= 0;
	}

	public int getFocusCol() {
		return getCellCol(m_focusIndex);
	}

	public int getFocusRow() {
		return getCellRow(m_focusIndex);
	}

	/**
	 * Vertical grids fill row by row, horizontal ones column by column. Example: index 7 with 3
	 * columns is column 1, row 2; with 3 rows it is column 2, row 1. Callers check isInvalidTable
	 * first, because a zero side would divide by zero here.
	 */
	public int getCellCol(int index) {
		return m_vertical ? index % m_colCount : index / m_rowCount;
	}

	public int getCellRow(int index) {
		return m_vertical ? index / m_colCount : index % m_rowCount;
	}

	/**
	 * Inverse of getCellCol and getCellRow. Example: vertical with 3 columns, column 1 and row 2
	 * give 3 × 2 + 1 = 7.
	 */
	public int getCellIndex(int col, int row) {
		return m_vertical ? m_colCount * row + col : m_rowCount * col + row;
	}

	/**
	 * Steps one column left in the same row. At column 0 without loop the index comes back
	 * unchanged. With loop it wraps to the last column, and if that cell lies past the last
	 * visible item it takes the column before. Example: 8 items, 3 columns, index 6 wraps to cell
	 * 8, which is past the end, so the result is 7.
	 */
	public int getCellLeft(int index, boolean loop)
	{
		if (!isInvalidTable()) {
			int count = getVisibleCount();
			int col = getCellCol(index);
			int row = getCellRow(index);

			if (col > 0) {
				--col;
			} else {
				if (loop) {
					col = getColCount() - 1;
				}
			}

			// check new index present
			int n = getCellIndex(col, row);

			if (n >= count) {
				if (loop) {
					index = getCellIndex(--col, row);
				}
			} else {
				index = n;
			}
		}

		return index;
	}

	/**
	 * Steps one column right. At the last column without loop the column stays. A target past the
	 * last visible item wraps to column 0 of the row with loop, and otherwise returns the index
	 * unchanged. Example: 8 items, 3 columns, index 7 gives cell 8, which loops to 6.
	 */
	public int getCellRight(int index, boolean loop) {
		if (!isInvalidTable()) {
			int count = getVisibleCount();
			int col = getCellCol(index);
			int row = getCellRow(index);

			// next col index
			if (col + 1 < getColCount()) {
				++col;
			} else if (loop)
				col = 0;

			// check new index present
			int n = getCellIndex(col, row);

			if (n >= count) {
				if (loop)
					n = getCellIndex(0, row);
				else
					return index;
			}

			index = n;
		}

		return index;
	}

	/**
	 * Steps one row up. Row 0 wraps to the last row with loop, and if that cell is empty it takes
	 * the row above. Example: 8 items, 3 columns, index 2 wraps to cell 8, which is empty, so the
	 * result is 5.
	 */
	public int getCellUp(int index, boolean loop) {
		if (!isInvalidTable()) {
			int count = getVisibleCount();
			int col = getCellCol(index);
			int row = getCellRow(index);

			if (row > 0)
				--row;
			else if (loop)
				row = getRowCount() - 1;

			// check new index present
			int n = getCellIndex(col, row);

			if (n >= count) {
				if (loop) {
					index = getCellIndex(col, --row);
				}
			} else {
				index = n;
			}
		}

		return index;
	}

	/**
	 * Steps one row down. A target past the last visible item wraps to row 0 of the same column
	 * with loop, and otherwise returns the index unchanged. Example: 8 items, 3 columns, index 5
	 * gives cell 8, so the result is 2 with loop and 5 without.
	 */
	public int getCellDown(int index, boolean loop) {
		if (!isInvalidTable()) {
			int count = getVisibleCount();
			int col = getCellCol(index);
			int row = getCellRow(index);

			if (row + 1 < getRowCount())
				++row;
			else if (loop)
				row = 0;

			// check new index present
			int n = getCellIndex(col, row);

			if (n >= count) {
				if (loop)
					n = getCellIndex(col, 0);
				else
					return index;
			}

			index = n;
		}

		return index;
	}

	/**
	 * These four give the first or last cell of the given row or column and ignore the other
	 * argument. The right and down versions can name a cell past the last visible item in a short
	 * last row or column.
	 */
	public int getCellLeftMax(int col, int row) {
		return getCellIndex(0, row);
	}

	public int getCellRightMax(int col, int row) {
		return getCellIndex(m_colCount - 1, row);
	}

	public int getCellUpMax(int col, int row) {
		return getCellIndex(col, 0);
	}

	public int getCellDownMax(int col, int row) {
		return getCellIndex(col, m_rowCount - 1);
	}

	// ~move focus
	public boolean moveFocusUp(boolean loop, boolean animate)
	{
		// A focused item gets the first chance to move up within itself; only when it declines
		// does this container walk its grid upward with getCellUp. The walk skips items that are
		// visible but not focusable and, in smooth-scroll mode, static items that are already
		// fully visible. It returns false for an empty grid or when the walk comes back to its
		// start.
		boolean bRet = true;

		// empty table
		if (isInvalidTable())
			bRet = false;
		// focus first
		else if (m_focusIndex == -1 && m_focusableCount > 0) {
			moveFocusFirst();

			cItem fc = getFocusedItem();

			// sanity
			if (fc != null)
				fc.makeVisible(!animate);
			else
				bRet = false;
		}
		// move
		else {
			cItem focusedItem = getFocusedItem();

			if (focusedItem != null && focusedItem.moveFocusUp(animate)) {

			} else {
				// The smooth-scroll setting is read from the top container, so nested containers
				// follow the top-level flag.
				boolean hasSSFlag = getTopContainer().hasSmoothScrollFlag();

				int nbegin, n = nbegin = m_focusIndex;

				do {
					// The first probe always wraps. If a top-level container would wrap (n not
					// above nbegin) while its content is still scrolled down, the key press
					// scrolls back by the current offset instead of moving focus.
					n = getCellUp(nbegin, true);

					if (isTopLevel()) {
						// top smooth scroll position?
						if (n >= nbegin && m_scrollTo.y > 0) {
							moveScrollEx(0, -m_scroll.y, !animate);

							break;
						}
					}

					// The second probe honors the caller's loop argument. A result that is a
					// higher index than the start means the move wrapped around, and the form is
					// told so.
					n = getCellUp(nbegin, loop);

					if(n > nbegin) {
						getForm().setNavLooped(true);
					}

					// Stops when the step did not move or reached the original focus again, which
					// ends the walk over grids with nothing else to focus.
					if (n == nbegin || n == m_focusIndex) {
						bRet = false;
						break;
					}

					cItem item = getVisibleItem(n);
					if (item != null) {
						if (item.isNotFocusableAndVisible()) {
							// need continue look up
						} else if (hasSSFlag
								&& item.isCellVisibleFully()
								&& item.isStatic()) {
							// need continue look up
						} else {
							// container
							cContainer cc = item.getChildContainer();
							// Entering a child container from below lands on its bottom edge, at
							// the item nearest the deep focused item's bounds; if that fails, the
							// child is focused as a whole.
							if (cc != null) {
								cItem thisFocused = getFocusedDeep();

								cBounds bounds = thisFocused == null ? null
										: thisFocused.m_bounds;

								if (!cc.moveFocusDownMax(bounds)) {
									cc.focus();
								}

								focusedItem = getFocusedDeep();

								if (focusedItem != null)
									focusedItem.makeVisible(!animate);
								else {
									makeFocusVisible(0, -1, !animate);
								}
							} else {
								item.focus();

								// In smooth-scroll mode the newly focused item is asked to move up
								// within itself instead of this container scrolling to it.
								if (hasSSFlag) {
									item.moveFocusUp(animate);
								} else {
									makeFocusVisible(0, -1, !animate);
								}
							}

							break;
						}
					}

					nbegin = n;
				} while (true);
			}
		}

		return bRet;
	}

	public boolean moveFocusDown(boolean loop, boolean animate)
	{
		boolean bRet = true;

		// empty table
		if (isInvalidTable())
			bRet = false;
		// nothing focusable inside
		else if (getFocusableCount() == 0) {
			// With nothing focusable inside, the call still reports success when loop is true and
			// animate is false, without moving anything.
			if (!loop || animate)
				bRet = false;
		}
		// focus first
		else if (m_focusIndex == -1 && m_focusableCount > 0) {
			moveFocusFirst();

			cItem fc = getFocusedItem();

			// sanity
			if (fc != null)
				fc.makeVisible(!animate);
			else
				bRet = false;
		}
		// move
		else {
			cItem fc = getFocusedItem();

			if (fc != null && fc.moveFocusDown(animate)) {
			} else {
				int nbegin = m_focusIndex, n = m_focusIndex;

				int maxScroll;
				boolean hasSSFlag = getTopContainer().hasSmoothScrollFlag();

				do {
					// Same first probe as in moveFocusUp. If a top-level container would wrap (n
					// not below nbegin) while content remains below, it scrolls by the maximum
					// offset minus the target offset instead. Example: content 500 high in a 200
					// client gives a maximum of 300; with a target of 120 the scroll moves by 180.
					n = getCellDown(nbegin, true);

					maxScroll = getMaxScrollY();

					if (isTopLevel()) {
						// bottom smooth scroll position?
						if (n <= nbegin && m_scrollTo.y < maxScroll) {
							moveScrollEx(0, maxScroll - m_scrollTo.y, !animate);

							break;
						}
					}

					n = getCellDown(nbegin, loop);

					if(n < nbegin) {
						getForm().setNavLooped(true);
					}

					if (n == nbegin || n == m_focusIndex) {
						bRet = false;
						break;
					}

					cItem item = getVisibleItem(n);
					if (item != null) {
						// walk down, ignore unfocusable-visible
						if (item.isNotFocusableAndVisible()) {
							// need continue look down
						} else if (hasSSFlag
								&& item.isCellVisibleFully()
								&& item.isStatic()) {
							// need continue look down
						} else {
							// container
							cContainer cc = item.getChildContainer();
							// Entering a child container from above lands on its top edge, at the
							// item nearest the deep focused item's bounds; if that fails, the
							// child is focused as a whole.
							if (cc != null) {
								cItem thisChild = getFocusedDeep().getFocusedDeep();

								if (!cc.moveFocusUpMax(thisChild == null ? null
										: thisChild.m_bounds)) {
									cc.focus();
								}

								cItem frc = getFocusedDeep();

								if (frc != null)
									frc.makeVisible(!animate);
								else {
									makeFocusVisible(0, 1, !animate);
								}
							} else {
								item.focus();

								if (hasSSFlag) {
									item.moveFocusDown(animate);
								} else {
									makeFocusVisible(0, 1, !animate);
								}
							}

							break;
						}
					}

					nbegin = n;
				} while (true);
			}
		}

		return bRet;
	}

	/**
	 * Works in three stages. A focused item with a child container first tries to move left inside
	 * it. If the focused cell is wider than the client area, the container scrolls within that
	 * cell. Only then does focus step to a cell on the left, honoring loop.
	 */
	public boolean moveFocusLeft(boolean loop, boolean animate) {
		boolean bRet = true;

		// empty table
		if (isInvalidTable())
			bRet = false;
		// focus first
		else if (m_focusIndex == -1 && m_focusableCount > 0) {
			moveFocusFirst();

			makeFocusVisible(1, 1, !animate);
		}
		// move
		else {
			// nested
			cItem fc = getFocusedItem();
			if (fc != null && fc.hasChildContainer()) {
				cContainer cc = fc.getChildContainer();
				if (cc.moveFocusLeft(false, animate)) {
					fc = cc.getFocusedDeep();
					if (fc == null)
						return false;
					fc.makeVisible(!animate);
					return bRet;
				}
			}

			// scroll inside a cell wider than the client area
			fc = getFocusedItem();
			// localX is the cell's left edge in scroll coordinates. If the right edge lies left of
			// the client's right side, the right edge is aligned. If the left edge is hidden, the
			// view scrolls left by at most 30% of clientW or to the previous line boundary.
			// Example: clientW 200, scroll 150, localX 0, previous line at 120: min(30, 60) = 30,
			// so the target is 120.
			if (fc != null && !fc.canCellVisibleFullyHorz()) {
				int clientX = m_layout.clientX();

				int localX = fc.getTopContainerCellX(0) - clientX;

				int itemW = fc.getCellWidth();
				int clientW = m_layout.clientW();
				int curScrollX = m_scroll.x;

				int stepW = clientW * 30 / 100;

				// cell visible test
				if (fc.isCellVisible()) {
					if (localX + itemW - curScrollX < clientW) {
						localX = (localX + itemW - clientW);
					} else if (localX - curScrollX < 0) {
						int left = curScrollX - localX;

						localX = curScrollX
								- Math.min(left - fc.getPrevLineX(left), stepW);
					} else {
						if (localX - curScrollX >= 0 && animate) {
							return false;
						}
						localX = curScrollX;
					}
				}

				// A scroll that actually moved uses up the key press; otherwise focus moves on to
				// the next cell.
				if (setScrollEx(localX, m_scroll.y, !animate)) {
					return bRet;
				}
			}

			// look back
			int nbegin, n = nbegin = m_focusIndex;

			// Walks left, skipping visible items that cannot take focus. An index that grows means
			// the move wrapped, and the form's looped flag is set.
			do {
				n = getCellLeft(nbegin, loop);

				if(n > nbegin) {
					getForm().setNavLooped(true);
				}

				// cycled
				if (n == nbegin || n == m_focusIndex) {
					bRet = false;
					break;
				}

				cItem item = getVisibleItem(n);
				if (item != null && !item.isNotFocusableAndVisible()) {
					// container
					cContainer cc = item.getChildContainer();
					// Entering a child container from the right lands on its rightmost column,
					// nearest the deep focused item's bounds; if that fails, the child is focused
					// as a whole.
					if (cc != null) {
						cItem childChild = getFocusedDeep().getFocusedDeep();
						cBounds bounds = childChild == null ? null
								: childChild.m_bounds;

						if (!cc.moveFocusRightMax(bounds)) {
							cc.focus();
						}

						makeFocusVisible(-1, 0, !animate);
					} else {
						item.focus();

						makeFocusVisible(-1, 0, !animate);
					}

					break;
				}

				nbegin = n;
			} while (true);
		}

		return bRet;
	}

	/**
	 * Mirror of moveFocusLeft: nested move first, then scrolling inside a wide cell, then a step
	 * to the cell on the right.
	 */
	public boolean moveFocusRight(boolean loop, boolean animate) {
		boolean bRet = true;

		// empty table
		if (isInvalidTable())
			bRet = false;
		// focus first
		else if (m_focusIndex == -1 && m_focusableCount > 0) {
			moveFocusFirst();

			makeFocusVisible(1, 1, !animate);
		}
		// move
		else {
			// nested
			cItem fc = getFocusedItem();
			if (fc != null && fc.hasChildContainer()) {
				cContainer cc = fc.getChildContainer();
				if (cc.moveFocusRight(false, animate)) {
					fc = cc.getFocusedDeep();
					if (fc == null)
						return false;
					fc.makeVisible(!animate);
					return bRet;
				}
			}

			// scroll inside a cell wider than the client area
			fc = getFocusedItem();
			if (fc != null && !fc.canCellVisibleFullyHorz()) {
				int clientX = m_layout.clientX();

				int localX = fc.getTopContainerCellX(0) - clientX;

				int itemW = fc.getCellWidth();
				int clientW = m_layout.clientW();
				int curScrollX = m_scroll.x;

				int stepW = clientW * 30 / 100;

				// cell visible test
				if (!fc.isCellVisible()) {
					// For a cell that is not visible, the target puts its right edge at the
					// client's right side: itemW + localX - clientW.
					localX = itemW + (localX - clientW);
				} else if (localX - curScrollX <= 0) {
					// When the left edge is at or before the view, it scrolls right by at most 30%
					// of clientW or to the next line boundary. Example: clientW 200, scroll 0,
					// localX 0, itemW 500, next line at 230: min(30, 60) = 30. When the left edge
					// lies inside the view, localX stays, so the view scrolls to the cell's start.
					if (localX + itemW - curScrollX > clientW) {
						int abs = (clientW - localX + curScrollX);
						int nextLineX = fc.getNextLineX(abs);

						localX = Math.min((abs != nextLineX ? nextLineX : itemW)
								- abs, stepW) + curScrollX;
					} else {
						if (itemW + localX - curScrollX <= clientW && animate) {
							return false;
						}
						localX = curScrollX;
					}
				}

				// scroll
				if (setScrollEx(localX, m_scroll.y, !animate)) {
					return bRet;
				}
			}

			// look forward
			int nbegin, n = nbegin = m_focusIndex;

			// Walks right, skipping visible items that cannot take focus. An index that shrinks
			// means the move wrapped, and the form's looped flag is set.
			do {
				n = getCellRight(nbegin, loop);

				if(n < nbegin) {
					getForm().setNavLooped(true);
				}

				// cycled
				if (n == nbegin || n == m_focusIndex) {
					bRet = false;
					break;
				}

				cItem item = getVisibleItem(n);
				if (item != null && !item.isNotFocusableAndVisible()) {
					// container
					cContainer cc = item.getChildContainer();
					// Entering a child container from the left lands on its leftmost column,
					// nearest the deep focused item's bounds.
					if (cc != null) {
						cItem childChild = getFocusedDeep().getFocusedDeep();
						cBounds bounds = childChild == null ? null
								: childChild.m_bounds;

						if (!cc.moveFocusLeftMax(bounds)) {
							cc.focus();
						}

						makeFocusVisible(1, 0, !animate);
					} else {
						item.focus();

						makeFocusVisible(1, 0, !animate);
					}

					break;
				}

				nbegin = n;
			} while (true);
		}

		return bRet;
	}

	/**
	 * Puts focus on this container's top edge when focus arrives from above. With nothing
	 * focusable, the container itself is focused. With bounds and more than one column, it picks
	 * the first-row item nearest to bounds. Otherwise it starts at the top of the focused column,
	 * or at cell 0, and walks down until an item or nested container accepts.
	 */
	public boolean moveFocusUpMax(cBounds bounds) {
		boolean bRet = false;

		if (!isInvalidTable()) {
			if (getFocusableCount() == 0) {
				focus();

				bRet = true;
			} else {
				int c = getColCount();

				// nearest item of the first row
				if (bounds != null && c > 1) {
					// The scan covers the first c visible positions and goes further only while
					// nothing has been found. A smaller centerDistance wins, and ties keep the
					// earlier item.
					int count = getVisibleCount();
					// search
					int best = -1;
					int bestD = 0;
					for (int i = 0; i < count && (best == -1 || i < c); ++i) {
						cItem item = getVisibleItem(i);

						int d;
						if (item != null
								&& item.isFocusableAndVisible()) {
							d = item.m_bounds.centerDistance(bounds);
							if (best == -1) {
								best = i;
								bestD = d;
							} else {
								if (bestD > d) {
									best = i;
									bestD = d;
								}
							}
						}
					}

					if (best != -1) {
						// container
						cItem item = getVisibleItem(best);
						cContainer cc = item.getChildContainer();
						if (cc == null) {
							item.focus();
							bRet = true;
						} else {
							if (cc.moveFocusUpMax(bounds))
								bRet = true;
						}
					}
				}
				// no, step down from the top of the column
				else {
					int nbegin, n;

					// With no focus yet, the walk starts at cell 0; otherwise at the top cell of
					// the focused column.
					if (m_focusIndex == -1)
						n = nbegin = -1;
					else {
						n = nbegin = getCellUpMax(
								getCellCol(m_focusIndex),
								getCellRow(m_focusIndex));
					}

					if (n == -1)
						n = 0;

					int visibleCount = getVisibleCount();

					for (boolean loop = true; loop;) {
						cItem item = getVisibleItem(n);
						if (item != null && item.isFocusableAndVisible()) {
							// container
							cContainer cc = item.getChildContainer();
							if (cc == null) {
								item.focus();
								bRet = true;

								break;
							} else {
								if (cc.moveFocusUpMax(bounds)) {
									bRet = true;

									break;
								}
							}
						}

						// Without loop, getCellDown returns the same index at the bottom, which
						// ends the walk, as does coming back to the start.
						int next = getCellDown(n, false);
						if (next >= visibleCount || next == nbegin || next == n) {
							loop = false;
						} else
							n = next;
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Mirror of moveFocusUpMax for arrival from below: it prefers the item nearest to bounds among
	 * the last c visible positions, or walks up from the bottom of the focused column, or from the
	 * last visible item when nothing is focused.
	 */
	public boolean moveFocusDownMax(cBounds bounds) {
		boolean bRet = false;

		if (!isInvalidTable()) {
			if (getFocusableCount() == 0) {
				focus();

				bRet = true;
			} else {
				int c = getColCount();

				// nearest item of the last row
				if (bounds != null && c > 1) {
					int count = getVisibleCount();
					// search
					int best = -1;
					int bestD = 0;
					// Scans backwards from the last visible position and continues past the last c
					// positions only while nothing has been found. In a short last row those
					// positions also reach into the row above.
					for (int i = count - 1; i >= 0 && (best == -1 || i >= count - c); --i) {
						cItem fc = getVisibleItem(i);
						int d;
						if (fc != null
								&& fc.isFocusableAndVisible()) {
							d = fc.m_bounds.centerDistance(bounds);
							if (best == -1) {
								best = i;
								bestD = d;
							} else {
								if (bestD > d) {
									best = i;
									bestD = d;
								}
							}
						}
					}

					if (best != -1) {
						// container
						cItem item = getVisibleItem(best);
						cContainer cc = item.getChildContainer();
						if (cc == null) {
							item.focus();
							bRet = true;
						} else {
							if (cc.moveFocusDownMax(bounds)) {
								bRet = true;
							}
						}
					}
				}
				// no, step up from the bottom of the column
				else {
					int nbegin, n;

					if (m_focusIndex == -1)
						n = nbegin = -1;
					else {
						n = nbegin = getCellDownMax(
								getCellCol(m_focusIndex),
								getCellRow(m_focusIndex));
					}

					// With no focus yet, the upward walk starts from the last visible item.
					if (n == -1)
						n = getVisibleCount() - 1;

					int visibleCount = getVisibleCount();

					for (boolean loop = true; loop;) {
						cItem item = getVisibleItem(n);
						if (item != null && item.isFocusableAndVisible()) {
							// container
							cContainer cc = item.getChildContainer();
							if (cc == null) {
								item.focus();
								bRet = true;
								break;
							} else {
								if (cc.moveFocusDownMax(bounds)) {
									bRet = true;

									break;
								}
							}
						}

						int next = getCellUp(n, false);
						if (next >= visibleCount || nbegin == next || n == next) {
							loop = false;
						} else
							n = next;
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Places focus on the left edge. The default item wins first. With bounds and more than one
	 * column, it takes the item nearest to bounds in the leftmost column that has any focusable
	 * item. Otherwise it walks right from the start of the focused row, or falls back to
	 * moveFocusFirst when nothing is focused.
	 */
	public boolean moveFocusLeftMax(cBounds bounds) {
		boolean bRet = false;

		if (!isInvalidTable()) {
			if (focuseDefault()) {
				bRet = true;
			} else {
				int c = getColCount();
				int r = getRowCount();

				// nearest item of the leftmost column that has one
				if (bounds != null && c > 1) {
					int best = -1;
					int bestD = 0;
					// The outer loop stops after the first column that produced a match, so
					// columns further right are never compared.
					for (int col = 0; col < c && best == -1; ++col) {
						for (int row = 0; row < r; ++row) {
							int cell = getCellIndex(col, row);
							// Cells past the last visible item give null here, so gaps in a short
							// last row are skipped.
							cItem item = getVisibleItem(cell);
							if (item != null && item.isFocusableAndVisible()) {
								int d = item.m_bounds.centerDistance(bounds);
								if (best == -1 || bestD > d) {
									best = cell;
									bestD = d;
								}
							}
						}
					}

					if (best != -1) {
						// container
						cItem item = getVisibleItem(best);
						cContainer cc = item.getChildContainer();
						if (cc == null) {
							item.focus();
							bRet = true;
						} else {
							if (cc.moveFocusDownMax(bounds))
								bRet = true;
						}
					}
				}
				// no, step right from the start of the row
				else {
					if (m_focusIndex == -1)
						return moveFocusFirst();

					int nbegin = getCellLeftMax(getCellCol(m_focusIndex),
							getCellRow(m_focusIndex));
					int visibleCount = getVisibleCount();
					int n = nbegin;

					for (boolean loop = true; loop;) {
						cItem item = getVisibleItem(n);
						if (item != null && item.isFocusableAndVisible()) {
							// container
							cContainer cc = item.getChildContainer();
							if (cc == null) {
								item.focus();
								bRet = true;
								break;
							} else {
								if (cc.moveFocusLeftMax(bounds)) {
									bRet = true;
									break;
								}
							}
						}

						int next = getCellRight(n, false);
						if (next >= visibleCount || nbegin == next || n == next) {
							loop = false;
						} else
							n = next;
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Mirror of moveFocusLeftMax for arrival from the right: rightmost column first, or a leftward
	 * walk from the end of the focused row.
	 */
	public boolean moveFocusRightMax(cBounds bounds) {
		boolean bRet = false;

		if (!isInvalidTable()) {
			if (focuseDefault()) {
				bRet = true;
			} else {
				int c = getColCount();
				int r = getRowCount();

				// nearest item of the rightmost column that has one
				if (bounds != null && c > 1) {
					int best = -1;
					int bestD = 0;
					// Columns are scanned from the right, stopping after the first one with a
					// focusable item.
					for (int col = c - 1; col >= 0 && best == -1; --col) {
						for (int row = 0; row < r; ++row) {
							int cell = getCellIndex(col, row);
							cItem item = getVisibleItem(cell);
							if (item != null && item.isFocusableAndVisible()) {
								int d = item.m_bounds.centerDistance(bounds);
								if (best == -1 || bestD > d) {
									best = cell;
									bestD = d;
								}
							}
						}
					}

					if (best != -1) {
						// container
						cItem item = getVisibleItem(best);
						cContainer cc = item.getChildContainer();
						if (cc == null) {
							item.focus();
							bRet = true;
						} else {
							if (cc.moveFocusDownMax(bounds))
								bRet = true;
						}
					}
				}
				// no, step left from the end of the row
				else {
					if (m_focusIndex == -1)
						return moveFocusFirst();

					int nbegin = getCellRightMax(getCellCol(m_focusIndex),
							getCellRow(m_focusIndex));
					int visibleCount = getVisibleCount();
					int n = nbegin;

					for (boolean loop = true; loop;) {
						cItem item = getVisibleItem(n);
						if (item != null && item.isFocusableAndVisible()) {
							// container
							cContainer cc = item.getChildContainer();
							if (cc == null) {
								item.focus();
								bRet = true;
								break;
							} else {
								if (cc.moveFocusLeftMax(bounds)) {
									bRet = true;
									break;
								}
							}
						}

						int next = getCellLeft(n, false);
						if (next >= visibleCount || nbegin == next || n == next) {
							loop = false;
						} else
							n = next;
					}
				}
			}
		}

		return bRet;
	}

	// static
	public static int _itemClassId(Class c) {
		// Matches the exact class, so a subclass is found only if it is listed itself; otherwise
		// the result is -1.
		for (int i = 0; i < _registered.length; ++i) {
			if (_registered[i].getClass() == c)
				return i;
		}
		return -1;
	}

	/**
	 * The prototype at classId creates a new item bound to engine; classId must be a valid index
	 * into _registered.
	 */
	public static cItem _newItem(int classId,cEngine engine)
	{
		return _registered[classId].newInstance(engine);
	}

	public int getContentWidth() {
		return m_contentW;
	};

	public int getContentHeight() {
		return m_contentH;
	};

	/**
	 * Climbs through the parent items until it reaches a container owned by a containers list, and
	 * returns that list.
	 */
	public cContainers getContainersEx() {
		cContainer container = this;

		do {
			cContainers containers = container.getContainers();

			if (containers != null) {
				return containers;
			}

			// go up to the parent container
			container = container.getParentItem().getParentContainer();
		} while (container != null);

		return null;
	}

	/**
	 * A nested container counts as focused exactly when its parent item is focused.
	 */
	public boolean isFocused() {
		boolean res = false;

		if (m_parentItem != null) {
			res = m_parentItem.isFocused();
		}
		// top level containers are focused through their containers list
		else {
			if (m_containers != null) {
				res = m_containers.getFocused() == this;
			}
		}

		return res;
	}

	public boolean isSelecetd() {
		return m_parentItem == null ? false : m_parentItem.isSelecetd();
	}

	public boolean isTopLevel() {
		return getParentItem() == null;
	}

	/**
	 * Largest scroll offset, never negative. Example: content 500 wide in a 200 wide client gives
	 * 300. Returns 0 without a layout.
	 */
	public int getMaxScrollX() {
		return m_layout == null ? 0 : Math.max(0,
				m_layout.contentW - m_layout.clientW());
	}

	public int getMaxScrollY() {
		return m_layout == null ? 0 : Math.max(0,
				m_layout.contentH - m_layout.clientH());
	}

	/**
	 * Unlike getMaxScrollX, these read m_layout without a null check.
	 */
	public boolean isNeedScrollHorz() {
		return m_layout.contentW > m_layout.clientW();
	}

	public boolean isNeedScrollVert() {
		return m_layout.contentH > m_layout.clientH();
	}

	public boolean isNeedScroll() {
		return isNeedScrollHorz() || isNeedScrollVert();
	}

	/**
	 * Re-applies the current offset through setScroll, so its range check runs against the present
	 * content size. Then it brings the deep focused item into view without animation.
	 */
	public void fixScroll() {
		setScroll(m_scroll.x, m_scroll.y);

		cItem focusedDeep = getFocusedDeep();
		if (focusedDeep != null) {
			focusedDeep.makeVisible(false);
		}
	}

	/**
	 * Returns container coordinates, including the content origin; columns past the array report
	 * the content origin itself.
	 */
	public int getColX(int col) {
		return col >= m_colX.length ? m_layout.contentX() : m_layout
				.contentX()
				+ m_colX[col];
	}

	public int getRowY(int row) {
		return row >= m_rowY.length ? m_layout.contentY() : m_layout.contentY()
				+ m_rowY[row];
	}

	public int getColWidth(int col) {
		return m_colSize[col];
	}

	public int getRowHeight(int row) {
		return m_rowSize[row];
	}

	/**
	 * Cell offsets are relative to the content origin, the same frame as m_scroll, so the test
	 * compares them directly with the scrolled client window.
	 */
	public boolean isCellVisible(int index) {
		return isCellVisible(getCellCol(index), getCellRow(index));
	}

	public boolean isCellVisible(int col, int row) {
		int x = m_colX[col];
		int w = m_colSize[col];
		int y = m_rowY[row];
		int h = m_rowSize[row];
		return isRectVisible(x, y, w, h);
	}

	public boolean isCellVisibleFully(int index) {
		return isCellVisibleFully(getCellCol(index), getCellRow(index));
	}

	public boolean isCellVisibleFully(int col, int row) {
		int x = m_colX[col];
		int w = m_colSize[col];
		int y = m_rowY[row];
		int h = m_rowSize[row];
		return isRectVisibleFully(x, y, w, h);
	}

	public boolean isCellVisibleFullyHorz(int col) {
		int x = m_colX[col];
		int w = m_colSize[col];
		return isRectVisibleFullyHorz(x, w);
	}

	public boolean isCellVisibleFullyVert(int row) {
		int y = m_rowY[row];
		int h = m_rowSize[row];
		return isRectVisibleFullyVert(y, h);
	}

	/**
	 * visual existence of the component
	 * 
	 * @return
	 */
	public boolean isVisible() {
		// A top-level container uses its own hidden bit; a nested one reports whether its parent
		// item's cell is visible.
		boolean B = true;
		if (m_containers != null) {
			B = (m_flags & F_INVISIBLE) == 0;
		} else if (m_parentItem != null)
			B = m_parentItem.isCellVisible();
		return B;
	}

	/**
	 * XORs the current visibility with the request, so work is done only when they differ, and the
	 * result tells whether anything changed. For a nested container the parent item's visible flag
	 * is the state that gets changed.
	 */
	public boolean setVisible(boolean visible) {
		boolean B = (m_containers != null ? (m_flags & F_INVISIBLE) == 0
				: m_parentItem != null ? m_parentItem.getVisibleFlag() : true) ^ visible;
		if (B) {
			if (m_containers != null) {
				m_flags = visible ? m_flags & ~F_INVISIBLE : m_flags | F_INVISIBLE;
			}
			if (m_parentItem != null) {
				m_parentItem.setVisibleFlag(visible);
			}
		}
		return B;
	}

	/**
	 * These tests ask whether a cell could fit inside the client area at all, whatever the scroll
	 * position.
	 */
	public boolean canCellVisibleFully(int index) {
		return canCellVisibleFully(getCellCol(index), getCellRow(index));
	}

	public boolean canCellVisibleFully(int col, int row) {
		int w = m_colSize[col];
		int h = m_rowSize[row];
		return canRectVisibleFully(w, h);
	}

	public boolean canCellVisibleFullyHorz(int col) {
		int w = m_colSize[col];
		return canWidthVisibleFully(w);
	}

	public boolean canCellVisibleFullyVert(int row) {
		int h = m_rowSize[row];
		return canHeightVisibleFully(h);
	}

	public boolean isVisibleFully() {
		return (m_containers == null && m_parentItem != null) ? m_parentItem
				.isCellVisibleFully() : true;
	}

	public boolean isVisibleFullyHorz() {
		return (m_containers == null && m_parentItem != null) ? m_parentItem
				.isCellVisibleFullyHorz() : true;
	}

	public boolean isVisibleFullyVert() {
		return (m_containers == null && m_parentItem != null) ? m_parentItem
				.isCellVisibleFullyVert() : true;
	}

	/**
	 * True on any overlap with the scrolled client window. Because of the >= test, a rectangle
	 * ending exactly at the left edge still counts. Example: scroll.x 100, x 50, w 50 gives 100 >=
	 * 100, which is true.
	 */
	public boolean isRectVisible(int x, int y, int w, int h) {
		int clw = m_layout.clientW();
		int clh = m_layout.clientH();
		int clx = m_scroll.x;
		int cly = m_scroll.y;
		return (x + w >= clx) && (x < clw + clx) && (y + h >= cly)
				&& (y < cly + clh);
	}

	/**
	 * True only when the rectangle lies entirely inside the scrolled client window on both axes.
	 */
	public boolean isRectVisibleFully(int x, int y, int w, int h) {
		int clw = m_layout.clientW();
		int clh = m_layout.clientH();
		int clx = m_scroll.x;
		int cly = m_scroll.y;
		return (x >= clx) && (x + w <= clw + clx) && (y >= cly)
				&& (y + h <= clh + cly);
	}

	public boolean isRectVisibleFullyHorz(int x, int w) {
		int clw = m_layout.clientW();
		int clx = m_scroll.x;
		return (x >= clx) && (x + w <= clw + clx);
	}

	public boolean isRectVisibleFullyVert(int y, int h) {
		int clh = m_layout.clientH();
		int cly = m_scroll.y;
		return (y >= cly) && (y + h <= clh + cly);
	}

	/**
	 * Compares the size only with the client size, so the scroll position plays no part.
	 */
	public boolean canWidthVisibleFully(int w)
	{
		return w <= m_layout.clientW();
	}

	public boolean canHeightVisibleFully(int h)
	{
		return h <= m_layout.clientH();
	}

	public boolean canRectVisibleFully(int w, int h)
	{
		int clw = m_layout.clientW();
		int clh = m_layout.clientH();
		return w <= clw && h <= clh;
	}

	/**
	 * Passes the coordinate up through the parent items into top-container space; a top-level
	 * container returns it unchanged.
	 */
	public int getTopContainerX(int x) {
		return m_parentItem != null ? m_parentItem.getTopContainerCellX(x) : x;
	}

	public int getTopContainerY(int y) {
		return m_parentItem != null ? m_parentItem.getTopContainerCellY(y) : y;
	}

	public boolean makeFocusVisible() {
		return makeFocusVisible(0, 0, true);
	}

	public boolean makeFocusVisible(int vec, int vec2) {
		return makeFocusVisible(vec, vec2, true);
	}

	/**
	 * Delegates to the deepest focused item's makeVisible and returns false when nothing is
	 * focused.
	 */
	public boolean makeFocusVisible(int vec, int vec2, boolean animate) {
		cItem focusedItem = getFocusedDeep();
		// recursive
		return (focusedItem != null) ? focusedItem.makeVisible(animate) : false;
	}

	/**
	 * Works out the scroll target that brings the item's cell into view, then applies it with or
	 * without animation. vec and vec2 give the direction of travel on each axis, 0 or more meaning
	 * forward, and choose which edge gets aligned. Returns false when the item is null, already
	 * fully visible, or the target equals the current offset.
	 */
	public boolean makeItemVisible(cItem focusedItem, int vec, int vec2,
			boolean animate)
	{
		boolean bRet;

		if (focusedItem == null)
			bRet = false;
		else if (focusedItem.isCellVisibleFully())
			bRet = false;
		else {
			int dirX = vec, dirY = vec2;

			int curScrollX, curScrollY;

			// viewport
			int targetX, targetY;

			int clientX = m_layout.clientX();
			int clientY = m_layout.clientY();

			// The cell's origin in top-container coordinates minus the client origin gives its
			// position in the same frame as m_scroll.
			int localX = focusedItem.getTopContainerCellX(0) - clientX;
			int localY = focusedItem.getTopContainerCellY(0) - clientY;

			int whole_w = focusedItem.getCellWidth();
			int whole_h = focusedItem.getCellHeight();
			int client_w = m_layout.clientW();
			int client_h = m_layout.clientH();

			curScrollX = m_scroll.x;
			curScrollY = m_scroll.y;

			// Smooth mode, moving forward: a cell that starts before the view aligns its start;
			// otherwise the view scrolls just far enough to show the cell's first line and never
			// goes backwards. Moving backwards mirrors this using the cell's last line.
			if (hasSmoothScrollFlag()) {
				if (dirX >= 0) {
					if (localX < curScrollX)
						targetX = localX;
					else {
						targetX = Math.max(curScrollX, localX - client_w
								+ focusedItem.getNextLineX(0));
					}
				} else {
					if (localX > curScrollX)
						targetX = localX;
					else {
						targetX = Math.min(curScrollX, localX
								+ focusedItem.getPrevLineX(focusedItem
										.getContentWidth()));
					}
				}

				if (dirY >= 0) {
					if (localY < curScrollY)
						targetY = localY;
					else {
						targetY = Math.max(curScrollY, localY - client_h
								+ focusedItem.getNextLineY(0));
					}
				} else {
					if (localY > curScrollY)
						targetY = localY;
					else {
						targetY = Math.min(curScrollY, (localY
								+ focusedItem.getPrevLineY(focusedItem
										.getContentHeight())));
					}
				}
			}
			else {
				// An axis that is already fully visible keeps its offset. A cell that fits is
				// aligned by its end when moving forward, by its start otherwise. Example:
				// client_w 200, localX 300, width 80, moving forward: 300 − 200 + 80 = 180. For a
				// wider cell, only the edge that is already in view is aligned.
				if (!focusedItem.isCellVisibleFullyHorz()) {
					if (focusedItem.canCellVisibleFullyHorz()) {
						targetX = localX;

						if (dirX >= 0) {
							targetX = (targetX - client_w + whole_w);
						}
					}
					else {
						if (dirX >= 0) {
							if (localX - curScrollX <= 0) {
								targetX = curScrollX;
							} else {
								targetX = localX;
							}
						}
						else {
							if (localX + whole_w - curScrollX < client_w) {
								targetX = (localX + whole_w - client_w);
							} else {
								targetX = curScrollX;
							}
						}
					}
				}
				else {
					targetX = curScrollX;
				}

				if (!focusedItem.isCellVisibleFullyVert()) {
					if (focusedItem.canCellVisibleFullyVert()) {
						targetY = localY;

						if (dirY >= 0) {
							targetY = (targetY - client_h + whole_h);
						}
					}
					else {
						if (dirY >= 0) {
							if (localY - curScrollY <= 0) {
								targetY = curScrollY;
							} else {
								targetY = localY;
							}
						}
						else {
							if (localY + whole_h - curScrollY < client_h) {
								targetY = (localY + whole_h - client_h);
							} else {
								targetY = curScrollY;
							}
						}
					}
				}
				else {
					targetY = curScrollY;
				}
			}

			if (setScrollEx(targetX, targetY, animate)) {
				bRet = true;
			} else {
				bRet = false;
			}
		}

		return bRet;
	}

	public cContainer getTopContainer() {
		return m_parentItem != null ? m_parentItem.getTopContainer() : this;
	}

	/**
	 * The test is strictly greater, so a change stamped exactly at the apply time counts as
	 * already applied.
	 */
	public boolean isChanged(long applyTime) {
		return m_changed > applyTime;
	}

	public boolean isChangedPartial(long applyTime) {
		return m_changedPartial > applyTime;
	}

	/**
	 * Stamps the change with the current wall-clock time in milliseconds.
	 */
	private void changed() {
		changed(System.currentTimeMillis());
	}

	public void changedNew() {
		changed();
	}

	/**
	 * Records a full change, which also records a partial one, and passes the time up to the
	 * parent item or the form. For a top-level container with layout bounds on a shown form, it
	 * invalidates that screen rectangle, given as x, y, x+w, y+h.
	 */
	public void changed(long newModifyTime)
	{
		m_changed = newModifyTime;

		changedPartial(newModifyTime);

		notifyPartialChanges(newModifyTime);

		if (isTopLevel() && m_layout != null && m_layout.bnd != null) {
			cForm form = getForm();

			cPage page = getPage();

			IView view = page.getViewManager();

			if (form.isShown()) {
				IClientPlatform platform = view.getPlatform();

				cBounds bnd = m_layout.bnd;

				platform.invalidateScreen(bnd.x, bnd.y, bnd.x + bnd.w, bnd.y
						+ bnd.h);
			}
		}
	}

	public void changedPartial(long newModifyTime)
	{
		m_changedPartial = newModifyTime;

		notifyPartialChanges(newModifyTime);

		// notify form about changes
		if (isTopLevel() && m_layout != null && m_layout.bnd != null) {
			cForm form = getForm();

			cPage page = getPage();

			IView view = page.getViewManager();

			if (form.isShown()) {
				IClientPlatform platform = view.getPlatform();

				cBounds bnd = m_layout.bnd;

				platform.invalidateScreen(bnd.x, bnd.y, bnd.x + bnd.w, bnd.y
						+ bnd.h);
			}
		}
	}

	/**
	 * Only goes upward: to the parent item for a nested container, or to the owning form for a
	 * top-level one.
	 */
	public void notifyPartialChanges(long time) {
		cItem parentItem = getParentItem();
		if (parentItem != null)
			parentItem.changedPartial(time);
		else {
			cContainers containers = getContainers();
			if (containers != null)
				containers.getForm().changedPartial(time);
		}

	}

	/**
	 * Turns a point in container coordinates into a cell index. It subtracts the content origin,
	 * rejects points outside the client size, adds the scroll offset, then sums widths and heights
	 * until the running total passes the coordinate. Returns -1 outside the client or past the
	 * last column or row.
	 */
	public int cellByLocalPointEx(int localXargs, int localYargs) {
		int c = -1, localX = localXargs, localY = localYargs;

		localX -= m_layout.contentX();
		localY -= m_layout.contentY();

		if (localX < 0 || localX >= m_layout.clientW() || localY < 0
				|| localY >= m_layout.clientH()) {
			return c;
		}

		localX += m_scroll.x;
		localY += m_scroll.y;

		int col = -1, row = -1;

		// column under the point
		{
			int[] vh = m_colX, sizes = m_colSize;

			int sum = 0, k = localX;

			int i = 0;

			for (; i < vh.length; ++i) {
				sum += sizes[i];

				// Example: columns 50 and 70 wide with k = 60: 60 is not below 50, but it is below
				// 120, so the column is 1.
				if (k < sum)
					break;
			}

			if (i < vh.length)
				col = i;
		}

		// row under the point
		{
			int[] vh = m_rowY, sizes = m_rowSize;

			int sum = 0, k = localY;

			int i = 0;

			for (; i < vh.length; ++i) {
				sum += sizes[i];

				if (k < sum)
					break;
			}

			if (i < vh.length)
				row = i;
		}

		if (col != -1 && row != -1) {
			c = getCellIndex(col, row);
		}

		return c;
	}

	/**
	 * Turns cells past the last visible item, such as gaps in a short last row, into -1.
	 */
	public int cellByLocalPoint(int x, int y)
	{
		int cellIndex = cellByLocalPointEx(x, y);
		return cellIndex >= m_visibleCount ? -1 : cellIndex;
	}

	/**
	 * Finds the focusable item under the point. If the scrolled window point lies inside that
	 * item's layout bounds, it recurses into the item's child container with coordinates relative
	 * to the cell, so the deepest hit wins. Any other point returns this container with the
	 * original coordinates.
	 */
	public cPickResult pick(int x, int y, int wndX, int wndY) {
		int fi = cellByLocalPoint(x, y);

		// exists?
		if (fi != -1) {
			cItem fc = getVisibleItem(fi);

			if (fc != null && fc.isFocusable()) {
				// inside the item's bounds?
				cLayout layout = fc.m_layout;
				// Adding the scroll offset turns the window-space point into the unscrolled frame
				// that the item's layout bounds use.
				int cbx = wndX + m_scroll.x, cby = wndY + m_scroll.y;
				if (layout.bnd.isInside(cbx, cby)) {
					int bx = fc.getCellX();
					int by = fc.getCellY();

					int localX = (x - bx) + m_scroll.x;
					int localY = (y - by) + m_scroll.y;

					// try the child container first
					cContainer cc = fc.getChildContainer();
					if (cc != null) {
						cPickResult res = cc.pick(localX, localY, cbx, cby);
						if (res != null)
							return res;
					}

					return new cPickResult(null, fc, localX, localY);
				}
			}
		}

		return new cPickResult(this, null, x, y);
	}

	/**
	 * Sets the offset without a range check and leaves m_scrollTo untouched; it marks a change
	 * only when the offset actually moved. animateScroll uses it for each step.
	 */
	public void __setScroll(int x, int y) {
		boolean changed = x != m_scroll.x || y != m_scroll.y;

		m_scroll.x = x;
		m_scroll.y = y;

		if (changed)
			changed();
	}

	/**
	 * Animated calls only set the target; immediate calls set both the offset and the target.
	 */
	private boolean setScrollEx(int x, int y, boolean animate) {
		boolean res;

		if (animate)
			res = setScrollTo(x, y);
		else
			res = setScroll(x, y);

		return res;
	}

	public boolean moveScrollEx(int dx, int dy, boolean animate) {
		boolean res;

		if (animate)
			res = moveScrollTo(dx, dy);
		else
			res = moveScroll(dx, dy);

		return res;
	}

	public boolean moveScrollTo(int dx, int dy) {
		return setScrollTo(m_scroll.x + dx, m_scroll.y + dy);
	}

	/**
	 * With scroll animation on, it limits x and y against 0 and the maximum scroll, then stores
	 * only the target and leaves m_scroll for animateScroll to approach. With animation off it
	 * acts as setScroll. Returns whether the target changed.
	 */
	public boolean setScrollTo(int x, int y)
	{
		boolean bRet = false;

		if (cAnimConfig._bScrollAnimation) {
			int newx = U.ensureRange(x, 0, getMaxScrollX());
			int newy = U.ensureRange(y, 0, getMaxScrollY());

			// adjust scroll onto hide disabled scroller element
			cStyle style = getStyle();

			// An axis whose scroller the style disables keeps its current target, so that axis
			// cannot be scrolled.
			if (style != null) {
				if (!style.hasHScroll())
					newx = m_scrollTo.x;
				if (!style.hasVScroll())
					newy = m_scrollTo.y;
			}

			if (m_scrollTo != null) {
				bRet = newx != m_scrollTo.x || newy != m_scrollTo.y;

				m_scrollTo.x = newx;
				m_scrollTo.y = newy;
			}
		} else {
			bRet = setScroll(x, y);
		}

		return bRet;
	}

	public boolean moveScroll(int dx, int dy) {
		return setScroll(m_scroll.x + dx, m_scroll.y + dy);
	}

	/**
	 * An immediate move: offset and target are both set, so a running animation ends at this
	 * position. It marks a change only when the visible offset moved.
	 */
	public boolean setScroll(int x, int y) {
		boolean bRet = false;

		int newx = U.ensureRange(x, 0, getMaxScrollX());
		int newy = U.ensureRange(y, 0, getMaxScrollY());

		// adjust scroll onto hide disabled scroller element
		cStyle style = getStyle();

		if (style != null) {
			if (!style.hasHScroll())
				newx = m_scrollTo.x;
			if (!style.hasVScroll())
				newy = m_scrollTo.y;
		}

		if (m_scroll != null) {
			bRet = newx != m_scroll.x || newy != m_scroll.y;

			// Keeping the target equal to the new offset stops animateScroll from pulling the view
			// back toward an older target.
			m_scrollTo.x = m_scroll.x = newx;
			m_scrollTo.y = m_scroll.y = newy;

			if (bRet)
				changed();
		}

		return bRet;
	}

	/**
	 * Maps a click on the horizontal scrollbar to an offset in proportion. Thumb length is
	 * clientW² / contentW, and the thumb's center travels between the first arrow plus half a
	 * thumb and the far arrow minus half a thumb. Example: clientX 0, clientW 200, contentW 800,
	 * arrow 10: thumb 50, start 35, travel 130; a click at x 100 gives 600 × 65 / 130 = 300.
	 */
	public void clickScrollHorz(int x, int y) {
		cLayout l = m_layout;

		if (l.contentW > l.clientW()) {
			int scroll_x = l.clientX();
			int scroll_w = l.clientW() + scroll_x;

			int border = getStyle().getScrollArrowSize();

			// Integer arithmetic throughout; setScroll later applies its range check to any result
			// past either end.
			int scrollerSize = l.clientW() * l.clientW() / l.contentW;
			int scrollerPos = scroll_x + border + scrollerSize / 2;

			int newScroll;

			int clickLen = (scroll_w - border - (scrollerSize + 1) / 2 - scrollerPos);

			newScroll = (l.contentW - l.clientW())
					* (x - scrollerPos) / clickLen;

			setScroll(newScroll, m_scroll.y);
		}
	}

	/**
	 * Vertical version of clickScrollHorz, using the client's y range and the content height.
	 */
	public void clickScrollVert(int x, int y) {
		cLayout l = m_layout;

		if (l.contentH > l.clientH()) {
			int scroll_y = l.clientY();
			int scroll_h = l.clientH() + scroll_y;

			int border = getStyle().getScrollArrowSize();
			int scrollerSize = l.clientH() * l.clientH() / l.contentH;
			int scrollerPos = scroll_y + border + scrollerSize / 2;

			int newScroll;

			int clickLen = (scroll_h - border - (scrollerSize + 1) / 2 - scrollerPos);

			newScroll = ((l.contentH - l.clientH())
					* (y - scrollerPos) / clickLen);

			setScroll(m_scroll.x, newScroll);
		}
	}

	/**
	 * Classifies a point in container coordinates step by step: inside the bounds, inside the
	 * window, then either the client area (a content view, possibly over content) or the window
	 * border. In the border it tests the vertical strip right of the client, the horizontal strip
	 * below it, their corner, and the arrow-sized ends of each strip.
	 */
	public int calcPointZoneFlags(int x, int y)
	{
		int zone = 0;

		cLayout layout = m_layout;

		// inside?
		if (x >= 0 && x < m_bounds.w && y >= 0 && y < m_bounds.h) {
			zone |= F_ZONE_BOUNDS;

			// window area
			if (layout.wndX() <= x && x < layout.wndX2()
					&& layout.wndY() <= y && y < layout.wndY2()) {
				// client area
				int left = layout.clientX();
				int top = layout.clientY();
				int right = layout.clientW() + left;
				int bottom = layout.clientH() + top;

				// inside client?
				if ((left <= x && x < right) && (top <= y && y < bottom)) {
					zone |= F_ZONE_WINDOW | F_ZONE_CONTENT_VIEW;

					int content_left = layout.contentX();
					int content_top = layout.contentY();
					// The content zone is limited to the smaller of the client and content sizes,
					// so short content leaves part of the client that is not F_ZONE_CONTENT.
					int content_right = Math.min(layout.clientW(), layout.contentW)
							+ content_left;
					int content_bottom = Math.min(layout.clientH(), layout.contentH)
							+ content_top;

					// inside content?
					if ((content_left <= x && x < content_right)
							&& (content_top <= y && y < content_bottom)) {
						zone |= F_ZONE_CONTENT;
					}
				}
				else {
					zone |= F_ZONE_WINDOW;

					// vertical scroller
					int vleft = layout.clientX2();
					int vright = vleft + layout.vscroll_width;
					int vtop = layout.clientY();
					int vbottom = layout.clientH() + vtop - layout.hscroll_height;

					// horizontal scroller
					int htop = layout.clientY2();
					int hbottom = htop + layout.hscroll_height;
					int hleft = layout.clientX();
					int hright = layout.clientW() + hleft - layout.vscroll_width;

					boolean inVertX = vleft <= x && x < vright;
					boolean inVertY = vtop <= y && y < vbottom;
					boolean inHorzX = hleft <= x && x < hright;
					boolean inHorzY = htop <= y && y < hbottom;

					int arrowSize = getStyle().getScrollArrowSize();

					// The vertical strip stops above the horizontal scrollbar's height and the
					// horizontal one before the vertical scrollbar's width, so the corner matches
					// neither strip and falls through to F_ZONE_SCROLL_CROSS.
					if (inVertX && inVertY) {
						zone |= F_ZONE_SCROLL_VERT;

						if (vtop <= y && y < vtop + arrowSize)
							zone |= F_ZONE_SCROLL_UP;
						else if (vbottom - arrowSize <= y && y < vbottom)
							zone |= F_ZONE_SCROLL_DOWN;
					} else if (inHorzX && inHorzY) {
						zone |= F_ZONE_SCROLL_HORZ;

						if (hleft <= x && x < hleft + arrowSize)
							zone |= F_ZONE_SCROLL_LEFT;
						else if (hright - arrowSize <= x && x < hright)
							zone |= F_ZONE_SCROLL_RIGHT;
					} else if (inVertX && inHorzY) {
						// cross
						zone |= F_ZONE_SCROLL_CROSS;
					}
				}
			}
		}

		return zone;
	}

	public void resetRenderedFlags() {
		m_renderedBefore = false;
	}

	/**
	 * Only a top container's flag matters for focus moves, because they read it through
	 * getTopContainer.
	 */
	public boolean hasSmoothScrollFlag() {
		return (m_flags & F_SMOOTH_SCROLL) != 0;
	}

	public void setSmoothScrollFlag(boolean b) {
		if (b) {
			m_flags |= F_SMOOTH_SCROLL;
		} else {
			m_flags &= ~F_SMOOTH_SCROLL;
		}

	}

	/**
	 * moves the scroll position one step towards the target
	 */
	public boolean animateScroll() {
		// Each call moves each axis three quarters of the way to its target, jumping straight
		// there once within 3 pixels. It returns true while a step was taken. Example: from 0
		// toward 100 it goes 75, 93, 98, then 100.
		boolean bRet = false;

		// animate scroller?
		if (m_scroll.x != m_scrollTo.x || m_scroll.y != m_scrollTo.y) {
			int vdis = (m_scrollTo.x - m_scroll.x);
			int hdis = (m_scrollTo.y - m_scroll.y);

			vdis = (Math.abs(vdis));
			hdis = (Math.abs(hdis));

			int cx = m_scroll.x, cy = m_scroll.y;

			if (vdis <= 3) {
				if (m_scrollTo.x - m_scroll.x == 0) {
				} else {
					cx = m_scrollTo.x;
				}
			} else {
				cx = (3 * m_scrollTo.x + m_scroll.x) / 4;
			}

			if (hdis <= 3) {
				if (m_scrollTo.y - m_scroll.y == 0) {
				} else {
					cy = m_scrollTo.y;
				}
			} else {
				cy = (3 * m_scrollTo.y + m_scroll.y) / 4;
			}

			__setScroll(cx, cy);

			bRet = true;
		}

		return bRet;
	}

	/**
	 * render stores the offset it drew with; a different current offset means the view needs
	 * redrawing.
	 */
	public boolean isScrollPositionNotRendered() {
		boolean b = m_scroll.x != m_scrollRendered.x
				|| m_scroll.y != m_scrollRendered.y;
		return b;
	}

	public boolean isEnabledRecursive() {
		return m_parentItem != null ? m_parentItem.isEnabledRecursive() : true;
	}

	/**
	 * Content size plus the style's margin and padding on both sides; it needs a style, because
	 * getStyle's result is used without a null check.
	 */
	public int getWidthFull() {
		cStyle style = getStyle();
		cRect margin = style.getMargin();
		cRect padding = style.getPadding();

		return m_contentW + margin.left + margin.right + padding.left
				+ padding.right;
	}

	public int getHeightFull() {
		cStyle style = getStyle();
		cRect margin = style.getMargin();
		cRect padding = style.getPadding();

		return m_contentH + margin.top + margin.bottom + padding.top
				+ padding.bottom;
	}

	public int getWindowIndentHorz() {
		cRect margin = getStyle().getMargin();

		return margin.left + margin.right;
	}

	public int getWindowIndentVert() {
		cRect margin = getStyle().getMargin();

		return margin.top + margin.bottom;
	}

	public int getContentIndentLeft() {
		return getStyle().getPadding().left;
	}

	public int getContentIndentRight() {
		return getStyle().getPadding().right;
	}

	public int getContentIndentTop() {
		return getStyle().getPadding().top;
	}

	public int getContentIndentBottom() {
		return getStyle().getPadding().bottom;
	}

	public int getWindowIndentLeft() {
		return getStyle().getMargin().left;
	}

	public int getWindowIndentRight() {
		return getStyle().getMargin().right;
	}

	public int getWindowIndentTop() {
		return getStyle().getMargin().top;
	}

	public int getWindowIndentBottom() {
		return getStyle().getMargin().bottom;
	}

	/**
	 * Builds the state bit set used to choose style variants: 0x04 focused (only when not
	 * selected), 0x08 selected, 0x10 disabled, 0x20 pressed. 0x100 marks a horizontal scroller,
	 * with 0x200 at its left end and 0x400 at its right end. 0x800 marks a vertical one, with
	 * 0x1000 at the top and 0x2000 at the bottom. Example: content 300 tall in a 100 client
	 * scrolled to 200 gives 0x800 | 0x2000.
	 */
	public int getStateFlags() {
		int overflowRight = m_layout.contentW - m_layout.clientW();
		int overflowDown = m_layout.contentH - m_layout.clientH();

		boolean selected = isSelecetd();
		boolean focused = !selected && isFocused();
		boolean disabled = !isEnabledRecursive();
		boolean pressed = isPressedState();
		boolean hscroller = m_layout.contentW > m_layout.clientW();
		boolean scroller_left = hscroller && m_scroll.x == 0;
		boolean scroller_right = hscroller && m_scroll.x >= overflowRight;
		boolean vscroller = m_layout.contentH > m_layout.clientH();
		boolean scroller_up = vscroller && m_scroll.y == 0;
		boolean scroller_down = vscroller && m_scroll.y >= overflowDown;

		int flags = 0;

		if (focused) {
			flags |= 0x04;
		} else if (selected) {
			flags |= 0x08;
		}

		if (disabled)
			flags |= 0x10;
		if (pressed)
			flags |= 0x20;
		if (hscroller)
			flags |= 0x100;
		if (scroller_left)
			flags |= 0x200;
		if (scroller_right)
			flags |= 0x400;
		if (vscroller)
			flags |= 0x800;
		if (scroller_up)
			flags |= 0x1000;
		if (scroller_down)
			flags |= 0x2000;

		return flags;
	}

	/**
	 * Unchecks every visible checked radio button except califer, scanning from the end. Because
	 * later finds overwrite lastItem, it returns the unchecked button at the lowest visible
	 * position, or null.
	 */
	public cItem uncheckRaiodButtons(cItem califer)
	{
		cItem lastItem = null;
		
		for (int i = getVisibleCount() - 1; i >= 0; i--) 
		{
			cItem item = getVisibleItem(i);
			
			if(item != null && item.isRadioButton() && 
					item.isCheckedState() &&
					item != califer)
			{
				item.setCheckedState(false);
				lastItem = item;
			}
		}
		
		return lastItem;
	}

	/**
	 * Checks every visible check button that is not checked yet; hidden items are not touched.
	 */
	public void checkAll() {
		for (int i = getVisibleCount() - 1; i >= 0; i--) {
			cItem item = getVisibleItem(i);

			if (item != null && item.isCheckButton() && !item.isCheckedState()) {
				item.setCheckedState(true);
			}
		}
	}

	public void uncheckAll() {
		for (int i = getVisibleCount() - 1; i >= 0; i--) {
			cItem item = getVisibleItem(i);

			if (item != null && item.isCheckButton() && item.isCheckedState()) {
				item.setCheckedState(false);
			}
		}
	}

	/**
	 * Joins with ';' the ids of checked visible check buttons, in visible order. Null ids are
	 * skipped, and the result is empty when none qualify.
	 */
	public String getCheckedIds() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0, count = getVisibleCount(); i < count; i++) {
			cItem item = getVisibleItem(i);

			if (item != null && item.isCheckButton() && item.isCheckedState()) {
				String id = item.getId();

				if (id != null) {
					if (buffer.length() > 0) {
						buffer.append(';');
					}

					buffer.append(id);
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Scanning from the end, returns the id of the checked visible radio button at the highest
	 * visible position; null when there is none or its id is null.
	 */
	public String getRadioId() {
		for (int i = getVisibleCount() - 1; i >= 0; i--) {
			cItem item = getVisibleItem(i);

			if (item != null && item.isRadioButton() && item.isCheckedState()) {
				return item.getId();
			}
		}

		return null;
	}

	/**
	 * Draws in up to three passes chosen by flags. parentBg draws the background color, tile and
	 * style background inside the background clip. items draws each cell that meets both the
	 * client area and the clip. parentFg draws the style's foreground layer. offx and offy place
	 * the container on the canvas. A caught Throwable is printed and skips the rest, leaving the
	 * rendered offset as it was.
	 */
	public void render(IGraphics canvas, int clipX, int clipY, int clipW,
			int clipH, int clipBgX, int clipBgY, int clipBgW, int clipBgH,
			int offx, int offy, int maxW, int maxH, boolean parentBg,
			boolean items, boolean parentFg, boolean over, boolean scroller,
			int vec, int vec2, int statesFlag)
	{
		try {

			if (m_bounds.w <= 0 || m_bounds.h <= 0 || m_layout == null)
				return;

			// alias
			cStyle style = getStyle();

			int wndX = offx + m_layout.wndX();
			int wndY = offy + m_layout.wndY();
			int wndW = m_layout.wndW();
			int wndH = m_layout.wndH();
			int cntX = m_scroll.x;
			int cntY = m_scroll.y;

			cAncBounds statesBounds = new cAncBounds();
			statesBounds.bnd.set(offx, offy, maxW, maxH);
			statesBounds.wnd.set(wndX, wndY, wndW, wndH);

			int stateFlags = getStateFlags();

			boolean changedChecked = isCheckedState();

			// The pass runs only when setClip accepts the background clip.
			if (parentBg && canvas.setClip(clipBgX, clipBgY, clipBgW, clipBgH))
			{
				int bgCol = getBgColorCurrent(changedChecked, stateFlags);
				if (bgCol != 0) {
					canvas.setColor(bgCol);
					canvas.fillRect(wndX, wndY, wndW, wndH);
				}

				// bg tile
				int bgTileFileId = -1;

				int bgTileFileExId = style.getBgTileFileEx(changedChecked);
				if (bgTileFileExId != -1)
					bgTileFileId = style.getSkin().getFileIndex(bgTileFileExId);

				// The parent item's tile, when it has one, takes the place of the style's tile.
				if (m_parentItem != null) {
					int bgTileFileExId0 = m_parentItem
							.getBgTileFileEx(changedChecked);
					if (bgTileFileExId0 != -1) {
						bgTileFileId = m_parentItem.getFileIndex(bgTileFileExId0);
					}
				}

				// render bg tile
				cItem.renderBgTile(getStyle().getStyleSheet().getFileCache(),
						bgTileFileId, stateFlags, this,
						wndX, wndY, wndW, wndH, canvas);

				canvas.setClip(clipBgX, clipBgY, clipBgW, clipBgH);

				style.render(false, stateFlags, canvas, statesBounds, m_layout,
						cntX, cntY);
			}

			if (items)
			{
				int clientX = offx + m_layout.clientX();
				int clientY = offy + m_layout.clientY();
				int clientW = m_layout.clientW();
				int clientH = m_layout.clientH();

				int contentX = offx + m_layout.contentX();
				int contentY = offy + m_layout.contentY();

				// Client area intersected with the clip region; cells and child items draw only
				// inside it.
				int startX = Math.max(clipX, clientX);
				int startY = Math.max(clipY, clientY);
				int clippedW = Math.min(clipX + clipW, clientX + clientW)
						- startX;
				int clippedH = Math.min(clipY + clipH, clientY + clientH)
						- startY;

				int bgStartX = Math.max(clipBgX, clientX);
				int bgStartY = Math.max(clipBgY, clientY);
				int bgW = Math.min(clipBgX + clipBgW, clientX + clientW)
						- bgStartX;
				int bgH = Math.min(clipBgY + clipBgH, clientY + clientH)
						- bgStartY;

				int row, col, maxRow = getRowCount() - 1, maxCol = getColCount() - 1, rh, rw, rx, ry;

				int[] colWidth = m_colSize, rowHeight = m_rowSize;

				// Subtracting the scroll offset moves the content origin, so rows and columns land
				// at their scrolled positions.
				contentX -= cntX;
				contentY -= cntY;

				int[] rowY = m_rowY, colX = m_colX;

				// render the cells inside the clip
				for (row = 0; row <= maxRow; ++row) {
					ry = contentY + rowY[row];
					rh = rowHeight[row];

					// Row offsets increase, so the first row starting below the clip ends the loop
					// and rows ending above it are skipped; the column loop does the same.
					if (ry >= startY + clippedH) {
						break;
					}

					if (ry + rh <= startY) {
						continue;
					}

					for (col = 0; col <= maxCol; ++col) {
						rx = contentX + colX[col];
						rw = colWidth[col];

						if (rx >= startX + clippedW) {
							break;
						}

						if (rx + rw <= startX) {
							continue;
						}

						cItem item = getVisibleItem(getCellIndex(col, row));

						if (item != null) {
							item.render(canvas, startX, startY, clippedW,
									clippedH, bgStartX, bgStartY, bgW, bgH, rx,
									ry, rw, rh, parentBg, items, parentFg,
									over, scroller, vec, vec2, statesFlag);
						}
					}
				}

			}

			if (parentFg
					&& canvas.setClip(clipX, clipY, clipW, clipH))
			{
				style.render(true, stateFlags, canvas, statesBounds, m_layout,
						cntX, cntY);
			}

			m_renderedBefore = true;

			m_scrollRendered.x = m_scroll.x;
			m_scrollRendered.y = m_scroll.y;

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Chooses an index into a list of indicies per-state values: pressed 2, focused 1, selected 3,
	 * otherwise 0, with pressed winning over focused. If the list is too short, focused and
	 * selected fall back to 0, and pressed to 1, or to 0 with fewer than 2 entries. Example: 2
	 * colors while pressed gives 1.
	 */
	public int getState(int indicies, int stateFlags) {
		int state = 0;

		// 0 always
		if (indicies == 0)
			return state;

		// actual state
		if ((stateFlags & 0x20) != 0)
			state = 2;
		else if ((stateFlags & 0x04) != 0)
			state = 1;
		else if ((stateFlags & 0x08) != 0)
			state = 3;
		else
			state = 0;

		// state not present in the list
		if (state >= indicies) {
			// Only states at or past the list length reach this switch; state 0 always fits.
			switch (state) {
			case 1:
			case 3:
				state = 0;
				break;
			case 2:
				state = indicies < 2 ? 0 : 1;
				break;
			default:
				break;
			}
		}

		return state;
	}

	/**
	 * A nested container takes its color from the parent item. A top-level one picks from the
	 * style's list by getState, and 0, which render treats as no fill, when there is no list.
	 */
	private int getBgColorCurrent(boolean checked, int stateFlags) {
		int res;

		if (m_parentItem != null) {
			res = m_parentItem.getBgColorEx(checked, stateFlags);
		} else {
			int[] bgColors = null;
			cStyle style = getStyle();
			if (style != null)
				bgColors = style.getBgColorsEx(checked);

			res = bgColors != null && bgColors.length > 0 ? bgColors[getState(
					bgColors.length, stateFlags)] : 0;
		}

		return res;
	}

	/**
	 * Backward, depth-first search over child containers only; a child's own id is checked before
	 * searching inside it. Items themselves are not matched.
	 */
	public cContainer findContainer(String id) {
		for (int i = getItemCount() - 1; i >= 0; --i) {
			cItem item = getItem(i);
			cContainer cont = item.getChildContainer();
			if (cont != null) {
				if (cont.getId() != null && cont.getId().equals(id))
					return cont;
				cont = cont.findContainer(id);
				if (cont != null)
					return cont;
			}
		}
		return null;
	}

	/**
	 * Sets the pressed state on the owning item; a top-level container does nothing.
	 */
	public void pressParent(cItem clickedItem) {
		if (m_parentItem != null) {
			m_parentItem.setPressedState(true);
		}
	}

	public void unpressParent(cItem clickedItem) {
		if (m_parentItem != null) {
			m_parentItem.setPressedState(false);
		}
	}

	public boolean isPressedState() {
		return m_parentItem != null && m_parentItem.isPressedState();
	}
	
	public boolean isCheckedState()
	{
		return m_parentItem != null && m_parentItem.isCheckedState();
	}
	
	public String getData(){
		return m_parentItem != null ? m_parentItem.getData() : null;
	}
	
	public void setData(String value){
		if (m_parentItem != null) {
			m_parentItem.setData(value);
		}
	}

	/**
	 * False when there is no layout; otherwise it tests the point against the layout's window
	 * bounds.
	 */
	public boolean insideWnd(int x,int y){
		return m_layout == null ? false : m_layout.bndWnd.isInside(x,y);
	}

	/**
	 * A later default item replaces an earlier one. Clearing happens only when the item being
	 * cleared is the current default, so clearing some other item leaves the default in place.
	 */
	public void changedItemDefaultState(cItem item)
	{
		cItem defItem = m_defaultItem;

		if(item.isDefaultState()) {
			m_defaultItem = item;
		}
		else {
			if(defItem == item) {
				m_defaultItem = null;
			}
		}
	}


	/**
	 * Lock for nextUid. add and insert lock only their own container, so this shared lock keeps
	 * containers on different threads from handing out the same uid.
	 */
	private static final Object m_syncUidNext = new Object();
	private static int nextUid() {
		synchronized (m_syncUidNext){
			return _uidNext++;
		}
	}
}
