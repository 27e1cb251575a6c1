/*
 * Holds one element's placement, anchoring, visibility and movement state, with most settings
 * packed into a single flag word that load and save read and write in a fixed order. Setters
 * change a field only when the value differs and then notify the owning cElems through its
 * changed* hooks. Screen coordinates come from walking the chain of anchor elements in
 * _validateCoords, and are cached until the container's version changes. The move methods store a
 * start and end offset and put the element on a shared static list. The periodic _processMoving
 * call then steps each listed element toward its target and drops it from the list once it
 * finishes.
 */
package alroLia.common.objs.objs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.cItem;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public abstract class cElem implements IElem {
	/**
	 * Single-bit flags in m_flags: high bits hold booleans, the low byte holds the anchor and
	 * origin fields, and bits 9-12 hold the visibility code.
	 */
	private static final int F_PICKABLE = 0x10000000;
	private static final int F_POS_ABS = 0x08000000;

	/**
	 * This is the sign bit, so m_flags is negative while moving; every test masks and compares
	 * with zero, so the sign has no effect.
	 */
	private static final int F_MOVING = 0x80000000;
	private static final int F_BLINKING = 0x40000000;

	private static final int F_ANCHOR_FLOAT = 0x0100;

	// BIT_0-1 anchor_x 2 bit
	// BIT_2-3 anchor_y 2 bit
	// BIT_4-5 origin_x 2 bit
	// BIT_6-7 origin_y 2 bit
	// BIT_8 floating

	private static final int _SHIFT_VISIBILITY = 9;
	/**
	 * Evaluates to 0x1E00, so visibility codes 0-15 fit; for example flags 0x0200 give visibility
	 * 1.
	 */
	private static final int _MASK_VISIBILITY = 0x0F << _SHIFT_VISIBILITY;

	////////////////////////////////////////////////////////
	// data
	private int m_id;
	private int m_flags;
	/**
	 * save writes this as one byte and load reads it unsigned, so only values 0-255 survive a
	 * round trip.
	 */
	private int m_layer;
	/**
	 * dx and dy are saved as shorts, so only -32768..32767 round-trips unchanged.
	 */
	private int m_dx;
	private int m_dy;

	/**
	 * Id of the element this one is positioned against; getAnchorElem treats 0 or this element's
	 * own id as no anchor.
	 */
	private int m_anchorId;
	/**
	 * Index hint passed to indexById and updated by each lookup; setAnchorId resets it to -1.
	 */
	private int m_anchorIndex;

	/**
	 * Position inside the owning cElems, -1 until placed; the container keeps it current through
	 * setIndex and addIndex.
	 */
	private int m_index;
	private cElems m_elems;

	/**
	 * Compared against m_elems.getVersion(); a mismatch makes _validateCoords recompute
	 * m_cacheX/m_cacheY.
	 */
	private int m_cacheVersion;
	/**
	 * Result of the anchor-chain walk; processMoving also shifts these directly each tick.
	 */
	private int m_cacheX;
	private int m_cacheY;

	// moving
	private int m_moveX;
	/**
	 * Current offset (m_moveX/Y) added into the coordinates, plus the start and end offsets it is
	 * interpolated between.
	 */
	private int m_moveY;
	private int m_moveXTo;
	private int m_moveYTo;
	private int m_moveXFrom;
	private int m_moveYFrom;
	/**
	 * Duration in milliseconds, used as the divisor in processMoving.
	 */
	private int m_moveTime;
	/**
	 * 0 means the move has not started; the first animated processMoving tick stamps the current
	 * time here.
	 */
	private long m_moveTimeStart;

	// references
	private int m_refCount;

	/**
	 * Shared by every element; each registered element appears at most once.
	 */
	private static final Vector m_moving = new Vector();
	private static final Vector m_animation = new Vector();

	////////////////////////////////////////////////////////
	// init

	protected cElem() {
		// Sets the defaults, including anchor and origin value 3, before a subclass or load
		// changes them.
		reset();
	}

	@Override
	public int getIndex() {
		return m_index;
	}

	@Override
	public void setIndex(final int index) {
		m_index = index;
	}

	@Override
	public void addIndex(int delta) {
		m_index += delta;
	}

	@Override
	public cElems getElems() {
		return m_elems;
	}

	@Override
	public void setElems(final cElems elems) {
		m_elems = elems;
	}

	@Override
	public cObj getObj() {
		// Any Throwable, such as when no container is set, is swallowed and null is returned.
		cObj obj = null;
		try {
			obj = m_elems.getObj();
		} catch (final Throwable e) {
		}
		return obj;
	}

	public cItem getItem() {
		cItem item = null;
		try {
			// Returns null when there is no object or the lookup throws.
			item = getObj().getItem();
		} catch (final Throwable e) {
		}
		return item;
	}

	protected void invalidateCahcedCoords() {
		// Zero forces the next validateCoords to recompute, provided the container's version is
		// not also 0.
		m_cacheVersion = 0;
	}

	////////////////////////////////////////////////////////
	// generic
	private void reset() {
		// data
		m_id = 0;
		m_flags = 0;
		m_layer = 0;
		m_dx = 0;
		m_dy = 0;

		// Anchor id -1 is neither 0 nor the default id 0, so getAnchorElem still performs a lookup
		// for it.
		m_anchorId = -1;
		m_anchorIndex = -1;

		// cache
		m_cacheVersion = 0;
		m_cacheX = 0;
		m_cacheY = 0;

		m_index = -1;

		// set default anchor/origin (0x03)
		setAnchorX(3);
		// Value 3 in each 2-bit field means no shift: _validateCoords skips the table lookup for
		// it. These setters fire no hook here because m_elems may still be null.
		setAnchorY(3);
		setOriginX(3);
		setOriginY(3);
	}

	@Override
	public void load(final DataInputStream is, final int version)
			throws IOException {
		// reset runs first, then the read order must match save exactly: int, int, unsigned byte,
		// short, short, int, int. The version argument is not used. Fields are assigned directly,
		// so no container hooks fire.
		reset();
		m_id = is.readInt();
		m_flags = is.readInt();
		m_layer = is.readUnsignedByte();
		m_dx = is.readShort();
		m_dy = is.readShort();

		m_anchorId = is.readInt();
		m_anchorIndex = is.readInt();
	}

	@Override
	public void save(final DataOutputStream os) throws IOException {
		// Any change here must be mirrored in load, and in makeCopy's reload.
		os.writeInt(m_id);
		os.writeInt(m_flags);
		os.writeByte(m_layer);
		os.writeShort(m_dx);
		os.writeShort(m_dy);

		os.writeInt(m_anchorId);
		os.writeInt(m_anchorIndex);
	}

	/**
	 * Copies by writing elem through save and reading the bytes into a fresh makeInstance object
	 * with version 2. Any failure yields null. Only saved fields carry over, not the container,
	 * index, move offsets or reference count.
	 */
	public static IElem makeCopy(final IElem elem) {
		IElem copy;
		try {
			final ByteArrayOutputStream os_b = new ByteArrayOutputStream();
			final DataOutputStream os = new DataOutputStream(os_b);
			elem.save(os);

			copy = elem.makeInstance();
			copy.load(new DataInputStream(new ByteArrayInputStream(os_b
					.toByteArray())), 2);
		} catch (final Throwable e) {
			copy = null;
		}
		return copy;
	}

	@Override
	public int getId() {
		return m_id;
	}

	@Override
	public void setId(final int id) {
		if (m_id != id) {
			final int tmp = m_id;
			m_id = id;
			// hook
			if (m_elems != null) {
				// Passes the new id and then the old one, so the container can re-key the element.
				m_elems.changedId(this, id, tmp);
			}
		}
	}

	@Override
	public int getLayer() {
		return m_layer;
	}

	@Override
	public void setLayer(final int layer) {
		if (m_layer != layer) {
			final int tmp = m_layer;
			m_layer = layer;
			// hook
			if (m_elems != null) {
				// Fires only on a real change, with the new layer first and the old layer second.
				m_elems.changedLayer(this, layer, tmp);
			}
		}
	}

	@Override
	public int getDx() {
		return m_dx;
	}

	@Override
	public void setDx(final int dx) {
		if (m_dx != dx) {
			m_dx = dx;
			// hook
			if (m_elems != null) {
				m_elems.changedCoords(this);
			}
		}
	}

	@Override
	public int getDy() {
		return m_dy;
	}

	@Override
	public void setDy(final int dy) {
		if (m_dy != dy) {
			m_dy = dy;
			// hook
			if (m_elems != null) {
				m_elems.changedCoords(this);
			}
		}
	}

	@Override
	public boolean isChecked() {
		// Requires an attached object; getObj returns null otherwise and this call then throws.
		return getObj().isChecked();
	}

	@Override
	public boolean isVisible() {
		final boolean yes = true;
		boolean result = false;
		final int visibility = getVisibility();
		// Codes: 0 hidden, 1 shown, 2-5 depend on the object's focus state (4 and 5 test the same
		// thing), 6 follows the anchor, 7 shown when checked, 8 shown when unchecked, anything
		// else hidden.
		switch (visibility) {
		case 0:
			break;
		case 1:
			result = yes;
			break;
		case 2:
			result = getObj().isFocused();
			break;
		case 3:
			result = getObj().isUnfocused();
			break;
		case 4:
			result = getObj().isFucusedInactive();
			break;
		case 5:
			result = getObj().isFucusedInactive();
			break;
		case 6: {
			// visibility follows the anchor element
			final IElem elemAnchor = getAnchorElem();
			if (null != elemAnchor) {
				final int visibilityAnchor = elemAnchor.getVisibility();
				if ((0 != visibilityAnchor)) {
					if (6 != visibilityAnchor) {
						result = true;
					} else {
						result = elemAnchor.isVisible();
					}
				}
			}
		}
			break;
		case 7:
			result = isChecked();
			break;
		case 8:
			result = isChecked() ? false : yes;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public int getVisibility() {
		return ((m_flags & _MASK_VISIBILITY) >> _SHIFT_VISIBILITY);
	}

	@Override
	public void setVisibility(final int visibility) {
		int t = getVisibility();
		if (t != visibility) {
			// The value is masked to 4 bits, so setVisibility(17) stores 1 but the hook still
			// receives 17.
			m_flags = (m_flags & ~_MASK_VISIBILITY)
					| ((visibility << _SHIFT_VISIBILITY) & _MASK_VISIBILITY);
			// hook
			if (m_elems != null) {
				m_elems.changedVisibility(this, visibility, t);
			}
		}
	}

	@Override
	public int getAnchorId() {
		return m_anchorId;
	}

	@Override
	public void setAnchorId(final int anchorId) {
		if (m_anchorId != anchorId) {
			m_anchorId = anchorId;
			// The old index hint belongs to the previous anchor, so it is cleared before the next
			// lookup.
			m_anchorIndex = -1;
			// hook elem
			if (m_elems != null) {
				m_elems.changedCoords(this);
			}
		}
	}

	////

	@Override
	public int getAnchorIndex() {
		return m_anchorIndex;
	}

	@Override
	public IElem getAnchorElem() {
		IElem result;
		if (m_anchorId != 0 && m_anchorId != m_id) {
			// Needs m_elems to be set. The found index is kept as the hint for the next call.
			m_anchorIndex = m_elems.indexById(m_anchorId, m_anchorIndex);
			result = getElems().get(m_anchorIndex);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public int getAnchorX() {
		return (m_flags >>> 0) & 0x03;
	}

	@Override
	public void setAnchorX(final int anchor) {
		if (getAnchorX() != anchor) {
			// Only the low 2 bits are kept, so passing 5 stores 1.
			m_flags = (m_flags & ~0x03) | ((anchor & 0x03) << 0); // 2 bits
			changed();
		}
	}

	@Override
	public int getAnchorY() {
		return (m_flags >> 2) & 0x03;
	}

	@Override
	public void setAnchorY(final int anchor) {
		if (getAnchorY() != anchor) {
			m_flags = (m_flags & ~0x0C) | ((anchor & 0x03) << 2); // 2 bits
			changed();
		}
	}

	@Override
	public int getOriginX() {
		return (m_flags >> 4) & 0x03;
	}

	@Override
	public void setOriginX(final int origin) {
		if (getOriginX() != origin) {
			m_flags = (m_flags & ~0x30) | ((origin & 0x03) << 4); // 2 bits
			changed();
		}
	}

	@Override
	public int getOriginY() {
		return (m_flags >> 6) & 0x03;
	}

	@Override
	public void setOriginY(final int origin) {
		if (getOriginY() != origin) {
			m_flags = (m_flags & ~0xC0) | ((origin & 0x03) << 6); // 2 bits
			changed();
		}
	}

	@Override
	public boolean isAnchorFloat() {
		return 0 != (m_flags & F_ANCHOR_FLOAT);
	}

	@Override
	public void setAnchorFloat(final boolean anchorFloat) {
		if (isAnchorFloat() != anchorFloat) {
			if (anchorFloat)
				m_flags |= F_ANCHOR_FLOAT;
			else
				m_flags &= ~F_ANCHOR_FLOAT;
			changed();
		}
	}

	public void changed() {
		// Called by every flag setter, even for pickable and blinking, so each reports a
		// coordinate change.
		if (m_elems != null)
			m_elems.changedCoords(this);
	}

	public void changedView() {
		if (m_elems != null)
			m_elems.changedView(this);
	}

	public static cVariant toVariant(final IElem elem) {
		return elem == null ? cVariant.NULL
				: new cVariant(elem.getThisElemObj());
	}

	////////////////////////////////////////////////////////
	// coordinates
	@Override
	public void validateCoords() {
		// On any failure the stack trace is printed and the computation is retried once; a second
		// failure propagates to the caller.
		try {
			_validateCoords();
		} catch (final Throwable ex) {
			ex.printStackTrace();

			_validateCoords();
		}
	}

	public void _validateCoords() {
		// The version is stamped before the walk, so a nested call for the same element during the
		// walk does not recompute.
		if (m_cacheVersion != m_elems.getVersion()) {
			m_cacheVersion = m_elems.getVersion();
			int cacheX = 0, cacheY = 0;
			IElem elem = this;

			final boolean isPosAbs = this.isPosAbs();
			// Starting from the negated object position offsets the result by that position.
			if( isPosAbs )
			{
				// absolute position: compensate for the object's position
				final cObj obj = this.getObj();
				cacheX = -obj.getX();
				cacheY = -obj.getY();
			}

			// walk the anchor chain
			IElem elemPrev = null;
			// Each step adds the element's dx/dy, its move offset and its origin shift. For an
			// anchor element it also removes the anchor's x1/y1 and adds the anchor point chosen
			// by the previous element's anchor setting, scaled from the anchor's size.
			while (elem != null) {
				final int originX = elem.getOriginX();
				final int originY = elem.getOriginY();
				if (elemPrev != null) {
					// next element from an anchor
					elem.validateCoords();

					// anchor
					final int anchorX = elemPrev.getAnchorX();
					final int anchorY = elemPrev.getAnchorY();
					final int x1 = elem.getX1();
					final int y1 = elem.getY1();
					final int w = elem.getW();
					final int h = elem.getH();

					cacheX -= x1;
					cacheY -= y1;

					final boolean elemPrevIsAnchorFloat = elemPrev
							.isAnchorFloat();
					final boolean elemIsVisible = elem.isVisible();
					final boolean useElemPrevAsAncnorPoint = elemPrevIsAnchorFloat
							&& !elemIsVisible;

					// A floating anchor that is not visible takes the Y shift from
					// ANCHOR_TABLE_REV instead, and subtracts half its height when its origin Y is
					// 1.
					if (useElemPrevAsAncnorPoint) {
						// use anchor = prev_anchor + element
						if (anchorX != 3) {
							cacheX += w >> U.ANCHOR_TABLE[anchorX];
						}
						if (anchorY != 3) {
							cacheY += h >> U.ANCHOR_TABLE_REV[anchorY];
						}
						if (originY == 1)
							cacheY -= h / 2;
					} else {
						// use anchor = prev_anchor
						if (anchorX != 3) {
							cacheX += w >> U.ANCHOR_TABLE[anchorX];
						}
						if (anchorY != 3) {
							cacheY += h >> U.ANCHOR_TABLE[anchorY];
						}
					}

				}

				// shift
				final int dx = elem.getDx();
				final int dy = elem.getDy();
				cacheX += dx;
				cacheY += dy;

				// moving
				final int moveX = elem.getMoveX();
				final int moveY = elem.getMoveY();
				cacheX += moveX;
				cacheY += moveY;

				// origin shift
				{
					final int w = elem.getW();
					final int h = elem.getH();

					if (originX != 3) {
						// The origin shift uses this step's element size, and value 3 leaves the
						// position unchanged.
						cacheX -= (w >> U.ANCHOR_TABLE[originX]);
					}
					if (originY != 3) {
						cacheY -= (h >> U.ANCHOR_TABLE[originY]);
					}
				}

				// anchor
				final IElem elemAnchor = elem.getAnchorElem();
				elemPrev = elem;
				// Stops if an element names itself as its own anchor element.
				if (elemAnchor == elem)
					break;
				elem = elemAnchor;
			}
			m_cacheX = cacheX;
			m_cacheY = cacheY;
		}
	}

	@Override
	public int getCoordX() {
		// Cached value; callers run validateCoords first, as the move methods do.
		return m_cacheX;
	}

	@Override
	public int getCoordY() {
		return m_cacheY;
	}

	// flags
	@Override
	public boolean isPosAbs() {
		return 0 != (m_flags & F_POS_ABS);
	}

	@Override
	public void setPosAbs(final boolean posAbs) {
		if (isPosAbs() != posAbs) {
			if (posAbs)
				m_flags |= F_POS_ABS;
			else
				m_flags &= ~F_POS_ABS;
			changed();
		}
	}

	// pickable
	@Override
	public boolean isPickable() {
		return 0 != (m_flags & F_PICKABLE);
	}

	@Override
	public void setPickable(final boolean pickable) {
		if (isPickable() != pickable) {
			if (pickable)
				m_flags |= F_PICKABLE;
			else
				m_flags &= ~F_PICKABLE;
			changed();
		}
	}

	@Override
	public boolean isBlinking() {
		return 0 != (m_flags & F_BLINKING);
	}

	@Override
	public void setBlinking(final boolean blinking) {
		if (isBlinking() != blinking) {
			if (blinking)
				m_flags |= F_BLINKING;
			else
				m_flags &= ~F_BLINKING;
			changed();
		}
	}

	////////////////////////////////////////
	// moving

	@Override
	public boolean isMoving() {
		return 0 != (m_flags & F_MOVING);
	}

	@Override
	public boolean isMoveCompleted() {
		return !isMoving();
	}

	@Override
	public void move(final IElem refElem, final IElem toElem, final int time) {
		// validate coords
		this.validateCoords();
		refElem.validateCoords();
		toElem.validateCoords();

		// calc relative coords
		final int x0 = this.getCoordX() - this.getX1();
		final int y0 = this.getCoordY() - this.getY1();

		final int x1 = refElem.getCoordX() - refElem.getX1();
		final int y1 = refElem.getCoordY() - refElem.getY1();

		final int x2 = toElem.getCoordX() - toElem.getX1();
		final int y2 = toElem.getCoordY() - toElem.getY1();

		// let's fixup using objects
		final cObj obj0 = this.getObj();
		final cObj obj1 = refElem.getObj();
		final cObj obj2 = toElem.getObj();
		final int objX0 = obj0.getX();
		final int objY0 = obj0.getY();

		final int objX1 = obj1.getX();
		final int objY1 = obj1.getY();

		final int objX2 = obj2.getX();
		final int objY2 = obj2.getY();

		// prepare to move
		m_flags |= F_MOVING;

		// moving data
		m_moveTimeStart = 0;
		m_moveTime = time;

		// The start and target points are expressed relative to this element's current position,
		// so offsets between the objects' positions are added in and the element's own position
		// is taken off.
		m_moveXFrom = x1 + (objX1 - objX0) - x0;
		m_moveYFrom = y1 + (objY1 - objY0) - y0;
		m_moveXTo = x2 + (objX2 - objX0) - x0;
		m_moveYTo = y2 + (objY2 - objY0) - y0;

		if (!cAnimConfig._bMoveAnimation) {
			// move immediately
			m_moveX = m_moveXTo;
			m_moveY = m_moveYTo;
			stopMoving();
			invalidateCahcedCoords();
			this.validateCoords();
		} else {
			// Animated path: starts at the From offset, registers for ticks and forces visibility
			// 1.
			m_moveX = m_moveXFrom;
			m_moveY = m_moveYFrom;
			invalidateCahcedCoords();
			this.validateCoords();
			_regMoving(this);

			setVisibility(1);
		}
	}

	@Override
	public void move(final int x2, final int y2, final int time) {
		// validate coords
		this.validateCoords();

		// calc relative coords
		final int x0 = this.getCoordX() - this.getX1();
		final int y0 = this.getCoordY() - this.getY1();

		// prepare to move
		m_flags |= F_MOVING;

		// moving data
		m_moveTimeStart = 0;
		m_moveTime = time;

		// The start offset is always 0; the end offset is the target minus the current position,
		// so x0=30 and x2=100 give 70.
		m_moveXFrom = x0 - x0;
		m_moveYFrom = y0 - y0;
		m_moveXTo = x2 - x0;
		m_moveYTo = y2 - y0;

		if (!cAnimConfig._bMoveAnimation) {
			// move immediately
			m_moveX = m_moveXTo;
			m_moveY = m_moveYTo;
			stopMoving();
			invalidateCahcedCoords();
			this.validateCoords();
		} else {
			m_moveX = m_moveXFrom;
			m_moveY = m_moveYFrom;
			invalidateCahcedCoords();
			this.validateCoords();
			_regMoving(this);

			setVisibility(1);
		}
	}

	@Override
	public void moveRel(final int dx, final int dy, final int time) {
		// validate coords
		this.validateCoords();

		// calc relative coords
		final int x0 = this.getCoordX() - this.getX1();
		final int y0 = this.getCoordY() - this.getY1();

		// prepare to move
		m_flags |= F_MOVING;

		// moving data
		m_moveTimeStart = 0;
		m_moveTime = time;

		m_moveXFrom = x0 - x0;
		m_moveYFrom = y0 - y0;
		// Reduces to dx, so the end offset is the relative distance itself.
		m_moveXTo = x0 + dx - x0;
		m_moveYTo = y0 + dy - y0;

		if (!cAnimConfig._bMoveAnimation) {
			// move immediately
			m_moveX = m_moveXTo;
			m_moveY = m_moveYTo;
			stopMoving();
			invalidateCahcedCoords();
			this.validateCoords();
		} else {
			m_moveX = m_moveXFrom;
			m_moveY = m_moveYFrom;
			invalidateCahcedCoords();
			this.validateCoords();
			_regMoving(this);

			setVisibility(1);
		}
	}

	private void stopMoving() {
		// Clears the moving flag and resets all offsets to 0.
		m_flags &= ~F_MOVING;
		m_moveX = 0;
		m_moveY = 0;
		m_moveXFrom = 0;
		m_moveYFrom = 0;
		m_moveXTo = 0;
		m_moveYTo = 0;
	}

	@Override
	public void processMoving() {
		final long currentTime = System.currentTimeMillis();
		// The first animated tick only records the start time; interpolation begins on the next
		// tick.
		if (m_moveTimeStart == 0 && cAnimConfig._bMoveAnimation) {
			m_moveTimeStart = currentTime;
		} else {
			if (!cAnimConfig._bMoveAnimation
					|| m_moveX == m_moveXTo && m_moveY == m_moveYTo) {
				// finish: jump to the target position
				final int s0 = m_moveTime;
				final int s1 = s0 - s0;

				int mx;
				int my;

				mx = (s0 * m_moveXTo + s1 * m_moveXFrom) / m_moveTime;
				my = (s0 * m_moveYTo + s1 * m_moveYFrom) / m_moveTime;

				final int dx = mx - m_moveX;
				final int dy = my - m_moveY;

				m_cacheX += dx;
				m_cacheY += dy;

				m_moveX += dx;
				m_moveY += dy;

				stopMoving();
			} else {
				// interpolate by elapsed time
				final int s0 = Math.min((int) (currentTime - m_moveTimeStart),
						m_moveTime);
				final int s1 = m_moveTime - s0;

				int mx;
				int my;

				mx = (s0 * m_moveXTo + s1 * m_moveXFrom) / m_moveTime;
				my = (s0 * m_moveYTo + s1 * m_moveYFrom) / m_moveTime;

				final int dx = mx - m_moveX;
				final int dy = my - m_moveY;

				// The cached coordinates move by the same step as the offset, so they stay current
				// without a full revalidation.
				m_cacheX += dx;
				m_cacheY += dy;

				m_moveX += dx;
				m_moveY += dy;
			}
		}
		changed();
	}

	@Override
	public int getMoveX() {
		return m_moveX;
	}

	@Override
	public int getMoveY() {
		return m_moveY;
	}

	// anchor

	public String getAnchor() {
		return U.toAnchor(this.getAnchorX(), this.getAnchorY());
	}

	public void setAnchor(final String anchor) {
		this.setAnchorX(U.toAnchorX(anchor));
		this.setAnchorY(U.toAnchorY(anchor));
	}

	// origin
	public String getOrigin() {
		return U.toAnchor(this.getOriginX(), this.getOriginY());
	}

	public void setOrigin(final String origin) {
		this.setOriginX(U.toAnchorX(origin));
		this.setOriginY(U.toAnchorY(origin));
	}

	////////////////////////////////////////////////////////
	// memory

	@Override
	public int getRefCount() {
		return m_refCount;
	}

	@Override
	public synchronized void setRefCount(final int refCount) {
		m_refCount = refCount;
	}

	@Override
	public synchronized void addRef() {
		++m_refCount;
	}

	@Override
	public synchronized void delRef() {
		--m_refCount;
	}

	@Override
	public boolean isAnimating() {
		// The base class never animates, so _regAnimation ignores base instances unless a subclass
		// overrides this.
		return false;
	}

	@Override
	public void processAnim() {
	}

	protected static void _regMoving(final IElem elem) {
		if (elem.isMoving()) {
			// Adds only moving elements and skips duplicates.
			if (-1 == m_moving.indexOf(elem)) {
				m_moving.addElement(elem);
			}
		}
	}

	public static void _processMoving() {
		// Iterates backwards so removeElementAt(i) does not shift entries that have not been
		// visited yet.
		for (int i = m_moving.size() - 1; i >= 0; --i) {
			final IElem m;
			m = (IElem) m_moving.elementAt(i);
			// move
			m.processMoving();
			if (!m.isMoving()) {
				// finished, unregister
				m_moving.removeElementAt(i);
			}
		}
	}

	protected static void _regAnimation(final IElem elem) {
		if (elem.isAnimating()) {
			if (-1 == m_animation.indexOf(elem)) {
				m_animation.addElement(elem);
			}
		}
	}

	public static void _processAnimation() {
		// Same backward walk as _processMoving, dropping elements once isAnimating turns false.
		for (int i = m_animation.size() - 1; i >= 0; --i) {
			final IElem m;
			m = (IElem) m_animation.elementAt(i);
			// animate
			m.processAnim();
			if (!m.isAnimating()) {
				// finished, unregister
				m_animation.removeElementAt(i);
			}
		}
	}
}
