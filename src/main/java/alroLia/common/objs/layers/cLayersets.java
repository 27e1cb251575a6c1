/*
 * Ordered list of the layersets belonging to one style sheet, looked up by position or by id;
 * cLayersetRef resolves its index through get. load reads an unsigned short count and builds each
 * set with the shared cLayerFactory instance and this sheet, so the layer class ids inside every
 * set are read against that factory's registry.
 */
package alroLia.common.objs.layers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;

public class cLayersets {
	private cStyleSheet m_styleSheet;
	
	private Vector m_items;
	
	public cLayersets(cStyleSheet styleSheet) {
		m_items = new Vector();
		m_styleSheet = styleSheet;
	}
	
	public cStyleSheet getStyleSheet() {
		return m_styleSheet;
	}

	public int count() {
		return m_items.size();
	}
	
	public final cLayerset _get(int index) {
		return (cLayerset)m_items.elementAt(index);
	}
	
	public cLayerset get(int index) {
		// Out-of-range indexes give null here, while _get passes the index straight to elementAt.
		return index>=0 && index<m_items.size()? _get(index) : null;
	}
	
	public int indexOf(String id) {
		return indexOf(id, -1);
	}
	
	public int indexOf(String id, int hintIndex) {
		int i;
		// A hint that is in range and whose id matches is returned at once. Otherwise the list is
		// scanned from the end, giving the last matching index or -1; e.g. with 3 sets and hint 5,
		// the scan runs.
		if (hintIndex<0 || hintIndex>=count() || !_get(hintIndex).getId().equals(id)) {
			for (i = count()-1; i>=0 && !_get(i).getId().equals(id); i--);
			hintIndex = i;
		}
		return hintIndex;
	}
	
	public void add(cLayerset layerset) {
		m_items.addElement(layerset);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC [qObject]
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void reset() {
		m_items.removeAllElements();
	}
	
	public void load(DataInputStream in) throws IOException {
		reset();
		
		int i, count = in.readUnsignedShort();
		for (i = 0; i < count; i++) {
			cLayerset layerset = new cLayerset(cLayerFactory.instance, m_styleSheet);
			layerset.load(in);
			add(layerset);
		}
	}
	
	public void save(DataOutputStream out) throws IOException {
		int i, count = count();
		out.writeShort(count);
		for (i = 0; i < count; i++) {
			cLayerset layerset = get(i);
			layerset.save(out);
		}
	}
}
