/*
 * Holds one file's bytes, the object built from them, and cFileCache bookkeeping: slot index, use
 * count, last-use tick and time, links in the used and need lists, and objects to notify on load.
 * Storage name follows the id; for example id 42 gives f_42.f.
 */
package alroLia.common.utils;

import java.util.Vector;

/**
 * Хранит параметры файла
 * 
 *
 */
public class cFileCacheItem extends cFileProps {
	
	int index;
	public final Vector m_depended = new Vector(); 
	long timeUse;
	public int useCounter;
	int useObjectTick;
	cFileCacheItem m_prevUsed,m_nextUsed,m_prevNeed,m_nextNeed;
	public byte[] bytes;
	public Object object;

	public cFileCacheItem(int id, int version, int width, int height, byte[] bytes, int flags) {
		super(id, version, width, height, flags);
		this.bytes = bytes;
	} //cFileCacheItem
	
	public void dependedAdd(Object depend) {
		if (depend != null) {
			synchronized (m_depended) {
				// Each depend object is kept once, however often it is added.
				if (m_depended.indexOf(depend) == -1)
					m_depended.addElement(depend);
			}
		}
	}

	public void dependentRemoveAll() {
		synchronized (m_depended) {
			m_depended.removeAllElements();
		}
	}

	public Object[] dependentRemoveAllEx() {
		synchronized (m_depended) {
			Object[] ret = null;
			// Returns null when nothing was registered, and the list is emptied either way.
			if (m_depended.size() > 0) {
				ret = new Object[m_depended.size()];
				m_depended.copyInto(ret);
			}
			m_depended.removeAllElements();
			return ret;
		}
	}
	
	public String getFileName() {
		return getFileName(getId());
	}
	
	public static String getFileName(int id) {
		return "f_" + id + ".f"; 
	}
}
