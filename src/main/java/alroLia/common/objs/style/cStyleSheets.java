/*
 * Keeps an ordered list of style sheets, finds them by id, and writes or reads them as an unsigned
 * short count followed by each sheet's own block.
 */
package alroLia.common.objs.style;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import alroLia.common.objs.layers.ILayerFactory;
import alroLia.common.utils.cFileCache;

public class cStyleSheets {

	private final Vector	m_styles	= new Vector();
	private ILayerFactory	m_layerFactory;
	private cFileCache		m_fileCache;

	public ILayerFactory getLayerFactory() {
		return m_layerFactory;
	}

	public cStyleSheets(ILayerFactory layerFactory, cFileCache fileCache) {
		m_layerFactory = layerFactory;
		m_fileCache = fileCache;
	}

	public int count() {
		return m_styles.size();
	}

	public cStyleSheet get(int i) {
		return (i == -1) ? null : (cStyleSheet) m_styles.elementAt(i);
	}

	/**
	 * Returns index_hint if that slot holds id, otherwise scans from the start; -1 if no sheet
	 * matches. A hint outside the list throws.
	 */
	public int index(int id, int index_hint) {
		if ((-1 == index_hint) || (get(index_hint).getId() != id)) {
			int count = count();

			for (int i = 0; i < count; i++) {
				if (get(i).getId() == id) return i;
			}

			index_hint = -1;
		}
		return index_hint;
	}

	public cStyleSheet find(int id) {
		int index = index(id, -1);
		return index == -1 ? null : get(index);
	}

	public void add(cStyleSheet style) {
		m_styles.addElement(style);
	}

	public void save(DataOutputStream tw) throws Throwable {
		tw.writeShort(m_styles.size());

		for (int i = 0; i < m_styles.size(); i++) {
			get(i).save(tw);
		}
	}

	/**
	 * Clears the list first, then loads count sheets built on the shared file cache.
	 */
	public void loadV0(DataInputStream tr) throws Throwable {
		m_styles.removeAllElements();

		int count = tr.readUnsignedShort();

		for (int i = 0; i < count; i++) {
			cStyleSheet style = new cStyleSheet(m_fileCache);
			style.load(tr);
			add(style);
		}
	}

}
