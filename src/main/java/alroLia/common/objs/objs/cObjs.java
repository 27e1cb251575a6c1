/*
 * Keeps an ordered list of cObj entries and serializes, draws, hit-tests and navigates among them.
 * Most list access is guarded by the single lock object returned by getSync. Methods whose names
 * start with an underscore take no lock, so the public wrappers and the other methods call them
 * while holding m_sync. Objects can be addressed by a packed long that carries a list index in its
 * upper 32 bits and the object's id in its lower 32 bits; it is checked again on lookup because
 * indexes shift on insert and remove. The focused object, the layer count and the flag bits are
 * stored alongside the list, written out with it by save and read back by load.
 */
package alroLia.common.objs.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import alroLia.common.objs.IPersistant;
import alroLia.common.objs.cItem;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cRenderObjsEnv;

public class cObjs implements IPersistant {

	/**
	 * Bit in m_flags, read and written through isUnfocusable and setUnfocusable.
	 */
	public static final int F_UNFOCUSABLE = 0x0001;

	private Vector m_objs = new Vector();
	private final Object m_sync = new Object();
	/**
	 * Number of passes render makes over the list; it is -1 until load or setLayerCount sets it,
	 * so an unset container draws nothing.
	 */
	private int m_layerCount = -1;
	/**
	 * load resets this to null and then restores it from the stored index; save writes its list
	 * index, or -1 when it is null or not in the list.
	 */
	private cObj m_focused;

	private cItem m_item;
	private cFileCache m_fileCache;
	private int m_flags;

	// функции, связанные с фокусировкой

	public boolean isUnfocusable() {
		return (m_flags & F_UNFOCUSABLE) == F_UNFOCUSABLE;
	}

	public void setUnfocusable(boolean unfocusable) {
		if (unfocusable) {
			m_flags |= F_UNFOCUSABLE;
		} else {
			m_flags &= ~F_UNFOCUSABLE;
		}
	}

	public boolean hasFocused() {
		return m_focused != null;
	}

	public cObj getFocused() {
		return m_focused;
	}

	public void setFocused(cObj value) {
		if (m_focused != value) {
			m_focused = value;
		}
	}

	// остальные

	public cItem getItem() {
		return m_item;
	}

	public cFileCache getFileCache() {
		return m_fileCache;
	}

	public Object getSync() {
		return m_sync;
	}

	public cObjs(cFileCache fileCache, cItem item) {
		m_item = item;
		m_fileCache = fileCache;
	}

	public int count() {
		return m_objs.size();
	}

	public cObj _get(int index) {
		return (cObj) m_objs.elementAt(index);
	}

	public cObj get(int index) {
		// Out-of-range indexes, including the -1 that lookups return on a miss, yield null instead
		// of throwing as _get does.
		return index >= 0 && index < count() ? _get(index) : null;
	}

	public int _indexById(int id) {
		// Scans from the end, so when ids repeat, the last matching entry is found.
		for (int i = count() - 1; i >= 0; i--) {
			if (_get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public int _indexBy(cObj obj) {
		if (obj != null) {
			// Compares by reference, not equals, so only this exact instance matches.
			for (int i = count() - 1; i >= 0; i--) {
				if (_get(i) == obj) {
					return i;
				}
			}
		}
		return -1;
	}

	public long _hintId(long uniqueId) {
		// The upper 32 bits hold the cached list index and the lower 32 bits the id; for example,
		// index 3 and id 7 pack as (3L << 32) | 7.
		int index = (int) (uniqueId >> 32);
		int id = (int) uniqueId;
		// The hint is returned unchanged while that slot still holds that id. Otherwise the id is
		// searched again and repacked: if id 7 has moved to slot 5 the result is (5L << 32) | 7,
		// and if it is gone the upper half becomes -1. Masking the id keeps a negative id from
		// sign-extending over the index bits.
		return (index < 0 || index >= count() || _get(index).getId() != id) ? (((long) _indexById(id) << 32) | (((long) id) & 0xFFFFFFFFL)) : uniqueId;
	}

	public long hintId(long uniqueId) {
		synchronized (m_sync) {
			return _hintId(uniqueId);
		}
	}

	public cObj getByHintId(long uniqueId) {
		synchronized (m_sync) {
			// Uses the stored index without checking the id, so after the list changes this may
			// return a different object or null; findByHintId checks the id again instead.
			return get((int) (uniqueId >> 32));
		}
	}

	public cObj findByHintId(long uniqueId) {
		synchronized (m_sync) {
			int index = (int) (_hintId(uniqueId) >> 32);
			// -1 in the upper half means the id was not found.
			return index == -1 ? null : _get(index);
		}
	}

	public cObj findById(int id) {
		synchronized (m_sync) {
			return get(_indexById(id));
		}
	}

	public void add(cObj obj) {
		synchronized (m_sync) {
			// The back-reference is set before the object joins the list; remove clears it after
			// the object leaves.
			obj.setObjs(this);
			m_objs.addElement(obj);
		}
	}

	public void insert(cObj obj, int index) {
		synchronized (m_sync) {
			obj.setObjs(this);
			m_objs.insertElementAt(obj, index);
		}
	}

	public void remove(int index) {
		synchronized (m_sync) {
			// elementAt throws for a bad index before either the list or the object is changed.
			cObj obj = _get(index);
			m_objs.removeElementAt(index);
			obj.setObjs(null);
		}
	}

	public void remove(cObj obj) {
		synchronized (m_sync) {
			// Removes only the first occurrence, compared with equals; the back-reference is
			// cleared even when the object was not in the list.
			m_objs.removeElement(obj);
			obj.setObjs(null);
		}
	}

	public void removeAll() {
		synchronized (m_sync) {
			// Unlike remove, this neither clears the objects' back-references nor releases them.
			m_objs.removeAllElements();
		}
	}

	public void release() {
		synchronized (m_sync) {
			// Releases every object but leaves them all in the list.
			for (int i = count() - 1; i >= 0; i--) {
				_get(i).release();
			}
		}
	}

	public void render(cRenderObjsEnv renderObjs) {
		synchronized (m_sync) {
			int count = count();
			// Each layer is a full pass over the list, so every object draws layer 0 before any
			// object draws layer 1; within a layer, later entries draw over earlier ones.
			for (int layer = 0; layer < m_layerCount; layer++) {
				for (int i = 0; i < count; i++) {
					cObj obj = _get(i);
					try {
						obj.render(renderObjs, layer);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void load(DataInputStream stream, int version) throws Throwable {
		synchronized (m_sync) {
			// Focus is cleared first because every old object is about to leave the list.
			m_focused = null;
			removeAll();
			int count = stream.readUnsignedShort();
			for (int i = 0; i < count; i++) {
				cObj obj = new cObj(m_item);
				// The object is attached before its own load runs, so it already has this
				// container while loading.
				add(obj);
				obj.load(stream, version);
			}
			int focusedIndex = stream.readUnsignedShort();
			// 0xFFFF marks no focus, matching the -1 that save writes through writeShort; any
			// other value must be a valid index or _get throws.
			if (focusedIndex != 0xFFFF) {
				m_focused = _get(focusedIndex);
			}
			// Read raw, so a stored 0 stays 0 instead of being raised to 1 as setLayerCount would
			// do.
			m_layerCount = stream.readUnsignedByte();
			m_flags = stream.readUnsignedByte();
		}
	}

	public void save(DataOutputStream stream) throws Throwable {
		synchronized (m_sync) {
			int count = count();
			// Fields are written in the order load reads them: count, objects, focused index,
			// layer count, flags.
			stream.writeShort(count);
			for (int i = 0; i < count; i++) {
				_get(i).save(stream);
			}
			stream.writeShort(_indexBy(m_focused));
			// An unset count of -1 is written as the byte 0xFF and reads back as 255.
			stream.writeByte(m_layerCount);
			stream.writeByte(m_flags);
		}
	}

	public void preprocess(cStyleSheet sheet) {
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				_get(i).preprocess(sheet);
			}
		}
	}

	public int getLayerCount() {
		return m_layerCount;
	}

	public void setLayerCount(int value) {
		// Clamped to at least 1 and then masked to 0..255, so 0 becomes 1, 300 becomes 44 and 256
		// becomes 0.
		value = Math.max(1, value) & 0xFF;
		m_layerCount = value;
	}

	/**
	 * возвращает объект под заданной точкой экрана
	 */
	public cObj pick(int x, int y) {
		synchronized (m_sync) {
			// Scans from the end, so where objects overlap, the later entry, drawn on top within a
			// layer, wins; disabled or hidden objects are skipped.
			for (int i = count() - 1; i >= 0; i--) {
				cObj obj = _get(i);
				if (obj.isEnabled() && obj.isVisible() && obj.pick(x, y)) {
					return obj;
				}
			}
			return null;
		}
	}

	/**
	 * возвращает первый попавшийся объект, доступный для pick
	 */
	public cObj findPickableObj() {
		synchronized (m_sync) {
			// Returns the earliest focusable object whose pick rectangle has positive width and
			// height, or null if there is none.
			for (int i = 0, count = count(); i < count; i++) {
				cObj obj = _get(i);
				cElems elems = obj.getElems();
				if (obj.canFocus()) {
					elems.validatePickCoords();
					int pickX1 = elems.getPickX1();
					int pickX2 = elems.getPickX2();
					int pickY1 = elems.getPickY1();
					int pickY2 = elems.getPickY2();
					if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
						return obj;
					}
				}
			}
		}
		return null;
	}

	public cObj findLeftNearObj(cObj obj, boolean ignoreVisiblity) {
		// The reference point is the object's position plus the centre of its pick rectangle, just
		// its position when that rectangle is empty, or 0,0 when obj is null; it is read before
		// the lock is taken.
		int refX = 0;
		int refY = 0;
		if (obj != null) {
			refX = obj.getX();
			refY = obj.getY();
			cElems elems = obj.getElems();
			elems.validatePickCoords();
			int pickX1 = elems.getPickX1();
			int pickX2 = elems.getPickX2();
			int pickY1 = elems.getPickY1();
			int pickY2 = elems.getPickY2();
			if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
				refX += (pickX1 + pickX2) / 2;
				refY += (pickY1 + pickY2) / 2;
			}
		}
		cObj nearestObj = null;
		int nearestValue = 0;
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				cObj currObj = _get(i);
				cElems elems = currObj.getElems();
				// Candidates are the other focusable objects with a non-empty pick rectangle, each
				// measured by the centre of that rectangle.
				if (currObj != obj && currObj.canFocus()) {
					elems.validatePickCoords();
					int pickX1 = elems.getPickX1();
					int pickX2 = elems.getPickX2();
					int pickY1 = elems.getPickY1();
					int pickY2 = elems.getPickY2();
					if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
						int x = currObj.getX() + (pickX1 + pickX2) / 2;
						int y = currObj.getY() + (pickY1 + pickY2) / 2;
						int dx = x - refX;
						if (dx < 0) {
							dx = -dx;
						}
						int dy = y - refY;
						if (dy < 0) {
							dy = -dy;
						}
						// Only centres strictly to the left and no farther off vertically than
						// horizontally count. The score weighs vertical offset twice: from a
						// reference of 100,50, a centre at 60,50 scores 40 and beats one at 80,35,
						// which scores 2*15+20 = 50 though it is nearer. Ties keep the earlier
						// entry.
						if (x < refX && dx >= dy) {
							int value = 2 * dy + dx;
							if (nearestObj == null || value < nearestValue) {
								nearestObj = currObj;
								nearestValue = value;
							}
						}
					}
				}
			}
		}
		return nearestObj;
	}

	public cObj findRightNearObj(cObj obj, boolean ignoreVisiblity) {
		int refX = 0;
		int refY = 0;
		if (obj != null) {
			refX = obj.getX();
			refY = obj.getY();
			cElems elems = obj.getElems();
			elems.validatePickCoords();
			int pickX1 = elems.getPickX1();
			int pickX2 = elems.getPickX2();
			int pickY1 = elems.getPickY1();
			int pickY2 = elems.getPickY2();
			if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
				refX += (pickX1 + pickX2) / 2;
				refY += (pickY1 + pickY2) / 2;
			}
		}
		cObj nearestObj = null;
		int nearestValue = 0;
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				cObj currObj = _get(i);
				cElems elems = currObj.getElems();
				if (currObj != obj && currObj.canFocus()) {
					elems.validatePickCoords();
					int pickX1 = elems.getPickX1();
					int pickX2 = elems.getPickX2();
					int pickY1 = elems.getPickY1();
					int pickY2 = elems.getPickY2();
					if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
						int x = currObj.getX() + (pickX1 + pickX2) / 2;
						int y = currObj.getY() + (pickY1 + pickY2) / 2;
						int dx = x - refX;
						if (dx < 0) {
							dx = -dx;
						}
						int dy = y - refY;
						if (dy < 0) {
							dy = -dy;
						}
						// Same as findLeftNearObj but keeps centres strictly to the right of the
						// reference.
						if (x > refX && dx >= dy) {
							int value = 2 * dy + dx;
							if (nearestObj == null || value < nearestValue) {
								nearestObj = currObj;
								nearestValue = value;
							}
						}
					}
				}
			}
		}
		return nearestObj;
	}

	public cObj findUpNearObj(cObj obj, boolean ignoreVisiblity) {
		int refX = 0;
		int refY = 0;
		if (obj != null) {
			refX = obj.getX();
			refY = obj.getY();
			cElems elems = obj.getElems();
			elems.validatePickCoords();
			int pickX1 = elems.getPickX1();
			int pickX2 = elems.getPickX2();
			int pickY1 = elems.getPickY1();
			int pickY2 = elems.getPickY2();
			if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
				refX += (pickX1 + pickX2) / 2;
				refY += (pickY1 + pickY2) / 2;
			}
		}
		cObj nearestObj = null;
		int nearestValue = 0;
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				cObj currObj = _get(i);

				cElems elems = currObj.getElems();
				if (currObj != obj && currObj.canFocus()) {
					elems.validatePickCoords();
					int pickX1 = elems.getPickX1();
					int pickX2 = elems.getPickX2();
					int pickY1 = elems.getPickY1();
					int pickY2 = elems.getPickY2();
					if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
						int x = currObj.getX() + (pickX1 + pickX2) / 2;
						int y = currObj.getY() + (pickY1 + pickY2) / 2;
						int dx = x - refX;
						if (dx < 0) {
							dx = -dx;
						}
						int dy = y - refY;
						if (dy < 0) {
							dy = -dy;
						}
						// The up and down searches swap the axes: centres strictly above, no
						// farther off horizontally than vertically, scored with the horizontal
						// offset weighted twice.
						if (y < refY && dy >= dx) {
							int value = dy + 2 * dx;
							if (nearestObj == null || value < nearestValue) {
								nearestObj = currObj;
								nearestValue = value;
							}
						}
					}
				}
			}
		}
		return nearestObj;
	}

	public cObj findDownNearObj(cObj obj, boolean ignoreVisiblity) {
		int refX = 0;
		int refY = 0;
		if (obj != null) {
			refX = obj.getX();
			refY = obj.getY();
			cElems elems = obj.getElems();
			elems.validatePickCoords();
			int pickX1 = elems.getPickX1();
			int pickX2 = elems.getPickX2();
			int pickY1 = elems.getPickY1();
			int pickY2 = elems.getPickY2();
			if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
				refX += (pickX1 + pickX2) / 2;
				refY += (pickY1 + pickY2) / 2;
			}
		}
		cObj nearestObj = null;
		int nearestValue = 0;
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				cObj currObj = _get(i);

				cElems elems = currObj.getElems();
				if (currObj != obj && currObj.canFocus()) {
					elems.validatePickCoords();
					int pickX1 = elems.getPickX1();
					int pickX2 = elems.getPickX2();
					int pickY1 = elems.getPickY1();
					int pickY2 = elems.getPickY2();
					if (pickX2 - pickX1 > 0 && pickY2 - pickY1 > 0) {
						int x = currObj.getX() + (pickX1 + pickX2) / 2;
						int y = currObj.getY() + (pickY1 + pickY2) / 2;
						int dx = x - refX;
						if (dx < 0) {
							dx = -dx;
						}
						int dy = y - refY;
						if (dy < 0) {
							dy = -dy;
						}
						// Mirrors findUpNearObj for centres strictly below the reference.
						if (y > refY && dy >= dx) {
							int value = dy + 2 * dx;
							if (nearestObj == null || value < nearestValue) {
								nearestObj = currObj;
								nearestValue = value;
							}
						}
					}
				}
			}
		}
		return nearestObj;
	}

	/*
	 * Устанавливает CHECK всем объектам объектам в группе. Если произошло
	 * изменение состояния хотя бы одного из объектов, то возвращает true.
	 */

	public boolean checkGroup(int groupId, boolean check) {
		boolean updated = false;
		synchronized (m_sync) {
			for (int i = 0, count = count(); i < count; i++) {
				cObj obj = _get(i);
				// The XOR is true only when the current state differs from check, so objects
				// already in that state are left alone and do not set updated.
				if (obj.getGroupId() == groupId && obj.isChecked() ^ check) {
					obj.setChecked(check);
					updated = true;
				}
			}
		}
		return updated;
	}

}
