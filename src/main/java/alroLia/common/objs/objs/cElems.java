/*
 * Keeps an ordered list of elements that belong to one owning object, and keeps each element's
 * stored index, owner back-link and reference counts in step as elements are added, replaced,
 * inserted or removed. Every add, set, insert, remove and removeAll ends in changed(), which may
 * raise a version counter and always calls changedNew() on the owner. Rendering walks the list in
 * order and filters by layer, visibility and blink frame. load and save write a count, then for
 * each element a one-byte type tag followed by that element's own data. The version counter also
 * decides when the cached pick bounding box must be rebuilt.
 */
package alroLia.common.objs.objs;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import alroLia.common.objs.IPersistant;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.cFileCache;

//----------------------------------------------------------------------------------------------------------------
public class cElems implements IPersistant
{
	/**
	 * Elements in render and save order; each element's stored index is kept equal to its position
	 * in this list.
	 */
	private Vector m_items;
	private cObj   m_obj;
	/**
	 * Raised by changed(true) and compared with m_pickCoordsVersion. It starts at 1 while that
	 * field starts at 0, so the first validatePickCoords call always computes the box.
	 */
	private int    m_version;
	
	//------------------------------------------------------------------------------------------------------------
	public cElems(cObj page)
	{
		m_items = new Vector();
		m_obj = page;
		m_version = 1;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public cObj	 getObj()              { return m_obj;                    }
	public cFileCache getFileCache()   { return m_obj.getFileCache();     }
	public int        count()          { return m_items.size();           }
	/**
	 * _get does no bounds check, so Vector throws on a bad index. get turns a negative index such
	 * as indexById's -1 into null, but an index at or past count still throws.
	 */
	public IElem      _get(int index)  { return (IElem)m_items.elementAt(index); }
	public IElem      get(int index)   { return (index < 0) ? null : _get(index); }

	//------------------------------------------------------------------------------------------------------------
	public int indexById(int id)
	{
		int index = -1;
		
		// Searches from the end, so when several elements share an id the one with the highest
		// index is returned; -1 means no match.
		for (int i = count()-1; i >= 0; --i)
		{
			IElem obj = _get(i);
			
			if (obj.getId() == id)
			{
				index = i;
				break;
			}
		}
		
		return index;
	}

	//------------------------------------------------------------------------------------------------------------
	public int indexById(int id,int i)
	{
		// return same index in case it's same object or mabey we need further searching
		try { if (_get(i).getId() == id) return i; } catch (Throwable e) {}
		// Reached when the hint slot holds another id, or when _get threw for a bad hint and the
		// catch swallowed it; for example hint 5 in a 3-element list falls through to the full
		// scan.
		return indexById(id);		
	}
	
	//------------------------------------------------------------------------------------------------------------
	public IElem findById(int id)
	{
		// Gives null when no element has the id, because get maps -1 to null.
		return get(indexById(id));
	}

	//------------------------------------------------------------------------------------------------------------
	private void updateRefCount(IElem obj)
	{
		// Adds one ref to obj for each other element that already holds the same id; a third
		// element with id 7 gets two refs. The other elements' counts are not touched, and any
		// exception during the scan is swallowed.
		try
		{
			// add a ref for every other elem sharing this id
		int id = obj.getId();
			for (int i = 0; i < m_items.size(); ++i)
			{
			IElem other = (IElem)m_items.elementAt(i);
				
				if (other != obj) 
				if (other.getId() == id)
					obj.addRef();
			}
		}
		catch (Throwable e)
		{
			
		}
	}
	
	//------------------------------------------------------------------------------------------------------------
	synchronized public void add(IElem elem)
	{
		// The owner link and index are set before the anchor and ref updates, so those steps see
		// the element already placed in this list.
		elem.setElems(this);
		m_items.addElement(elem);
		// The stored index is the slot just filled, as set and insert store it.
		elem.setIndex(m_items.size()-1);
		// atach anchors anchor
	IElem anchor = elem.getAnchorElem();
		if (anchor != null) anchor.addRef();
		// only if we 're another of its kind
		updateRefCount(elem);
		// add always forces a version bump, while set and insert bump it only when the new element
		// ended up with refs.
		changed(true);
	}
	
	//------------------------------------------------------------------------------------------------------------
	synchronized public void set(int index,IElem elem)
	{
	// The old element is fetched first so its anchor ref can be released after the overwrite; a
	// bad index throws here before anything is changed.
	IElem old = _get(index);
		
		elem.setElems(this);
		elem.setIndex(index);
		
		m_items.setElementAt(elem,index);
		
		// atach anchors anchor
	IElem anchor = elem.getAnchorElem();
		if (anchor != null) anchor.addRef();
		// detach old
		anchor = old.getAnchorElem();
		if (anchor != null) anchor.delRef();
		// The replaced element is detached in the same way that remove detaches one: no owner and
		// index -1.
		old.setElems(null);
		old.setIndex(-1);
		// update ref count for new obj
		updateRefCount(elem);
		// The version rises only if the new element shares its id with another element and so
		// gained refs.
		changed(elem.getRefCount() > 0);
	}
	
	//------------------------------------------------------------------------------------------------------------
	synchronized public void insert(IElem elem,int index)
	{
		elem.setElems(this);
		elem.setIndex(index);
		m_items.insertElementAt(elem,index);
		
		// Elements after the inserted slot moved up by one, so their stored indexes are raised.
		// Inserting at 1 into [a,b,c] takes b and c from 1,2 to 2,3. The loop stops above index,
		// so the new element keeps the index set before insertion.
		for (int i = m_items.size()-1; i > index; --i)
			_get(i).addIndex(1);
		
		// atach anchors anchor
	IElem anchor = elem.getAnchorElem();
		if (anchor != null) anchor.addRef();
		// only if we 're another of its kind
		updateRefCount(elem);
		changed(elem.getRefCount() > 0);
	}

	//------------------------------------------------------------------------------------------------------------
	synchronized public void remove(int index)
	{
	// Fetched before removal so it can still be detached and its anchor released afterwards.
	IElem elem = _get(index);
		
		m_items.removeElementAt(index);
		elem.setElems(null);
		elem.setIndex(-1);
		
		// Elements from index onward moved down by one slot. Removing index 1 from [a,b,c] leaves
		// [a,c] and takes c from 2 to 1.
		for (int i = m_items.size()-1; i >= index; --i)
			_get(i).addIndex(-1);
	
		// detach anchors anchor
		IElem anchor = elem.getAnchorElem();
		
		if (anchor != null) anchor.delRef();
		// Decided by the removed element's own ref count, which is not lowered here.
		changed(elem.getRefCount() > 0);
	}
	
	//------------------------------------------------------------------------------------------------------------
	synchronized public void remove(IElem elem)
	{
	int index = m_items.indexOf(elem);
		// Vector.indexOf matches by equals; an element not in the list is ignored.
		if (index != -1) remove(index);
	}

	//------------------------------------------------------------------------------------------------------------
	synchronized public void removeAll()
	{
		m_items.removeAllElements();
		// Always forces a version bump, so the pick bounds are rebuilt on the next check.
		changed(true);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void put(int index,IElem elem)
	{
		// An index of -1 means append; any other index replaces through set, which throws if the
		// slot does not exist.
		if (index == -1) add(elem);
		else set(index,elem);
		elem.reprocess();
		// This runs after reprocess and after the changed() call inside add or set, so one put can
		// raise the version more than once.
		changed(elem.getRefCount() > 0);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void release()
	{
		// Releases each element from back to front; the list itself is not emptied.
		for (int i = count()-1; i >= 0; --i)
			_get(i).release();
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void render(IGraphics g,int ofsAnimX,int ofsX,int ofsY,int layer)
	{
	int count = count();
	IElem elem;
		
		for (int i = 0; i < count; ++i)
		{
			elem = _get(i);
			if (elem.getLayer()  != layer)      continue;
			if (!elem.isVisible())              continue;
			// check for !blinking or/and frame bBlink
			if (elem.isBlinking())			    if ((g.getFrame() & 1)==0) continue;
			// An exception from one element is printed and skipped so that the rest of the layer
			// still renders.
			try
			{
				elem.render(g,ofsAnimX,ofsX,ofsY);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void load(DataInputStream io,int version)  throws Throwable
	{
		removeAll();
		// Read as an unsigned short, so 0 to 65535 elements.
		int count = io.readUnsignedShort();

		for (int i = 0; i < count; ++i)
		{
		int	  type = io.readUnsignedByte();
		IElem obj  = createClass(type);
			// The element is added before its data is read, so add's ref counting sees the new
			// instance's id, not the loaded one. An unknown tag makes createClass return null, and
			// add then throws, which ends the load.
			add(obj);
			obj.load(io,version);
		}
		
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void save(DataOutputStream io) throws Throwable
	{
	int count = count();
	IElem obj;
		// writeShort keeps the low 16 bits, which matches the unsigned read in load.
		io.writeShort(count);
		
		for (int i = 0; i < count; ++i)
		{
			obj = _get(i);
			// A class with no known tag is written as 0, which createClass turns into null when it
			// is read back.
			io.writeByte(getClassId(obj));
			obj.save(io);
		}
	}

	//------------------------------------------------------------------------------------------------------------
	private int getClassId(IElem obj)
	{
	int type;
	
		// These tags must stay in step with the cases in createClass.
		if (obj instanceof cSprite)       type = 1;
		else
		if (obj instanceof cLabel)        type = 2;
		else
		if (obj instanceof cProgress)     type = 3;
		else
									      type = 0;
		return type;
	}                                             
	
	//------------------------------------------------------------------------------------------------------------
	private IElem createClass(int type)
	{
	IElem obj;
		
		switch (type)
		{
		case 1:  obj = new cSprite();         break;
		case 2:  obj = new cLabel();          break;
		case 3:  obj = new cProgress();       break;
		default: obj = null;				  break;
		}
		
		return obj;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void preprocess(cFileCache fc,cStyleSheet ss)
	{
	int count = count();
		
		for (int i = 0; i < count; ++i)
			_get(i).preprocess(fc,ss);
		changed(true);
	}

	//------------------------------------------------------------------------------------------------------------
	public void changedId(cElem elem,int oldId,int newId)
	{
		// if changed ID then lets repaint all
		changed(elem.getRefCount() > 0);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void changedLayer(cElem elem,int oldLayer,int newLayer)
	{
		// A layer change notifies the owner without raising the version, so the cached pick box is
		// kept.
		changed(false);
	}

	//------------------------------------------------------------------------------------------------------------
	public void changedCoords(cElem elem)
	{
		changed(elem.getRefCount() > 0);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void changedVisibility(cElem elem,int oldVisibility,int newVisibility)
	{
		changed(elem.getRefCount() > 0);
	}

	//------------------------------------------------------------------------------------------------------------
	public void changedView(cElem elem)
	{
	}

	//------------------------------------------------------------------------------------------------------------
	public int getVersion() 
	{
		return m_version;
	}
	
	//------------------------------------------------------------------------------------------------------------
	private void changed(boolean forceChanged)
	{
		// The version rises only when forced, but the owner is notified on every call.
		if (forceChanged) m_version++;
		m_obj.changedNew();
	}

	//------------------------------------------------------------------------------------------------------------
	private int           m_pickCoordsVersion;
	private int           m_pickX1,m_pickX2;
	private int           m_pickY1,m_pickY2;
	public void validatePickCoords()
	{
		// The box is rebuilt only when the version has changed since the last computation.
		if (m_pickCoordsVersion == m_version) return;
		m_pickCoordsVersion = m_version;
		
		int x1 = 0,x2 = 0;
		int y1 = 0,y2 = 0;
		// The box is seeded by the first pickable element with positive width and height.
		// Zero-size elements met before that are ignored, while those met after it still widen the
		// box. With no seed the box stays 0,0,0,0 and pick returns false.
		boolean bFirst = true;
		
		// bounding box of all pickable elems
		for (int i = count()-1; i >= 0; --i)
		{
			IElem elem = _get(i);
			if (!elem.isPickable()) continue;
			
			elem.validateCoords();
			
			int w  = elem.getW();
			int h  = elem.getH();
			int tx = elem.getCoordX();
			int ty = elem.getCoordY();
			
			// The left edge is the element coordinate minus its X1 offset: coordX 50 with X1 10
			// gives a box from 40 to 40+w.
			int ex = tx - elem.getX1();
			int ey = ty - elem.getY1();
			
			if (bFirst)
			{
				if (w > 0 && h > 0)
				{
					x1     = ex;
					y1     = ey;
					x2     = ex + w;
					y2     = ey + h;
					bFirst = false;
				}
			}
			else
			{
				if (x1 > ex)     x1 = ex;
				if (x2 < ex + w) x2 = ex + w;
				if (y1 > ey)     y1 = ey;
				if (y2 < ey + h) y2 = ey + h;
			}
		}
		
		m_pickX1 = x1; m_pickY1 = y1;
		m_pickX2 = x2; m_pickY2 = y2;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public int getPickX1() { return m_pickX1; }
	public int getPickY1() { return m_pickY1; }
	public int getPickX2() { return m_pickX2; }
	public int getPickY2() { return m_pickY2; }
	public boolean pick(int x,int y)
	{
		validatePickCoords();
		// The test is half-open: a box from 40 to 90 picks x from 40 through 89.
		return (x >= m_pickX1 && x < m_pickX2 && y >= m_pickY1 && y < m_pickY2);
	}
}
//----------------------------------------------------------------------------------------------------------------
