/*
 * Keeps a table of server-delivered files, each in a numbered slot with a use count, loads a
 * file's bytes lazily from local storage or bundled resources, and asks the server in batches for
 * files found in neither. register finds or creates a slot and adds a use; useItem marks the item
 * as touched this round, moves it to the head of a most-recently-used list and, if it has no
 * content, pushes it on a need list; queryNeedContent drains that list into one request;
 * onLoadedContent and onLoadedContentFail take the replies. A query counter and a load counter
 * track requests in flight: waitLoading blocks until they are equal, and whenever a load brings
 * them level both drop to zero and waiters wake. The free methods drop bytes or built objects of
 * items not touched in the current round.
 */
package alroLia.common.utils;

import client.IClientPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import alroLia.common.objs.IResource;
import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;

/**
 * Класс для закачки и кеширования файлов с сервера
 *
 */
public class cFileCache {

	/**
	 * Slots of cFileCacheItem; a slot set to null by unregister is reused by the next register.
	 */
	Vector m_items = new Vector();
	Vector m_itemQuery = new Vector();

	/**
	 * Only these bits of a later register call are merged into an existing item; for example flags
	 * 0x23 contribute 0x23 & 0xE0 = 0x20.
	 */
	public static final int FF_UNION_REGISTER_FLAGS		= 				224;//0xE0
	final Object m_syncUsed = new Object();
	/**
	 * Number of non-null slots in m_items.
	 */
	int m_count = 0;
	/**
	 * Head and tail of a doubly linked list through m_prevUsed/m_nextUsed, most recently used
	 * first; guarded by m_syncUsed in useItem.
	 */
	cFileCacheItem m_firstUsed;
	cFileCacheItem m_lastUsed;
	int m_usedCount = 0;
	/**
	 * Head of the list of items waiting to be requested, pushed by useItem and drained by
	 * queryNeedContent under m_syncNeed.
	 */
	cFileCacheItem m_firstNeed;
	int m_needCount = 0;
	
	/**
	 * Requests issued and replies counted; both are reset to zero whenever they become equal, so
	 * they only describe the current batch.
	 */
	public int m_queryCount;
	public int m_loadCount ;
	private final Object m_syncCounter = new Object();
	private final Object m_syncItems = new Object();

	private final Object m_syncUse = new Object();
	private final Object m_syncNeed = new Object();
	
	private int[] m_absentIds;
	private boolean m_closed; // set true if cache must be closed
	/**
	 * Items whose useObjectTick equals this value count as used in the current round.
	 */
	public int m_objectsUseTick;
	IClientPlatform m_platform;
	public cForm m_freezedForm;
	ITransportQuery m_transportQuery;
	
	public boolean isClosed() {
		return m_closed;
	}


	public IClientPlatform getPlatform() {
		return m_platform;
	}

	public cFileCache(IClientPlatform platform, ITransportQuery transportQuery) {
		m_platform = platform;
		m_transportQuery = transportQuery;
	}

	public cFileCacheItem _get(int index) {
		synchronized (m_syncItems) {
			return (cFileCacheItem) m_items.elementAt(index);
		}
	} //_get

	public cFileCacheItem get(int index) {
		cFileCacheItem item = _get(index);
		if (item == null)
			item = null;
		else {
			// Lazy load: only an item with no content that is not awaiting the server and has not
			// already failed a storage read gets a storage read here.
			if (item.object == null && item.bytes == null && !item.isLoadFromCacheFail() && !item.isQueried()) {
				loadContentBytes(item);
				// Marking the failure keeps later get calls, including those from the indexOf and
				// register scans, from re-reading storage for the same item.
				if (item.bytes == null)
					item.setLoadFromCacheFail(true);
			}
		}
		return item;
	} //get

	/**
	 * Return index of item with id or -1 if not found
	 * @param id
	 * @return
	 */
	public int indexOf(int id) {
		synchronized (m_syncItems) {
			int size = m_items.size();
			for (int i=0; i<size; i++) {
				// Uses get, so scanning may load storage bytes for items passed on the way.
				cFileCacheItem item = get(i); 
				if (item != null && item.getId() == id)
					return i;
			}
			return -1;
		}
	} //indexOf

	/**
	 * Зарегистрировать загружаемый контент
	 * @param id - идентификатор контента
	 */
	public int register(int id, int version, int width, int height, int flags) {
		synchronized (m_syncItems) {
			// Remembers the last empty slot seen before a match, so a new item can fill a hole
			// instead of growing the vector.
			int freeIndex = -1;
			cFileCacheItem item = null;
			int size = m_items.size();
			int i=0;
			for (; i<size; i++) { // поиск уже зарегистрированного контента
				item = get(i);
				if (item == null) {
					freeIndex = i;
				} else if (item.getId() == id) {
					// A newer version drops the old bytes and clears the queried flag, so the next
					// useItem puts the item back on the need list and it is requested again.
					if (item.m_version < version) {
						item.bytes = null;
						item.m_version = version;
						item.setQueried(false);
					}
					item._orFlags(flags&FF_UNION_REGISTER_FLAGS);
					if (width > 0 && height > 0) {
						item.m_width = width;
						item.m_height = height; 
					}					
					break;
				}
			} //for
			// The loop only runs to the end when no slot holds this id; for example with slots [A,
			// null, B] a new id goes into slot 1 and 1 is returned.
			if (i == size) { // если не найден зарегистрированный контент, зарегистрировать его
				item = new cFileCacheItem(id, version, width, height, null, flags);
				if (freeIndex != -1) {
					m_items.setElementAt(item, freeIndex);
					i = freeIndex;
				} else {
					i = size;
					m_items.addElement(item);
				}
				item.index = i;
				// Tries local storage first, so a file already saved needs no server request.
				loadContentBytes(item);
				m_count++;
			}
			// Counts every registration, new or repeated; each must be matched by one unregister
			// before the slot is freed.
			item.useCounter++;
			return i;
		}
	} //register

	/**
	 * Разрегистрировать загружаемый контент
	 */
	public void unregister(int index) {
		// After close the slots are gone, so unregister does nothing.
		if (isClosed())
			return;
		if (index == -1)
			return;
		synchronized (m_syncItems) {
			try {
				cFileCacheItem item = get(index);
				// The thrown exception is caught below and only printed, so an unbalanced
				// unregister leaves the cache unchanged.
				if (item.useCounter == 0)
					throw new Exception("try unregister not registered content");
				item.useCounter--;
				if (item.useCounter == 0) {
					cFileCacheItem tFirstUsed = m_firstUsed;
					cFileCacheItem tLastUsed = m_lastUsed;
					cFileCacheItem tPrevUsed = item.m_prevUsed;
					cFileCacheItem tNextUsed = item.m_nextUsed;
					// An item is in the used list exactly when it has a predecessor or is the
					// head, so this tests membership before unlinking.
					if (tPrevUsed != null || tFirstUsed == item) {
						if (tPrevUsed != null)
							tPrevUsed.m_nextUsed = tNextUsed;
						if (tNextUsed != null)
							tNextUsed.m_prevUsed = tPrevUsed;
						if (tFirstUsed == item)
							m_firstUsed = tNextUsed;
						if (tLastUsed == item)
							m_lastUsed = tPrevUsed;
						item.m_prevUsed = null;
						item.m_nextUsed = null;
						m_usedCount--;
					}
					item.bytes = null;
					item.object = null;
					// Emptying the slot lets register reuse this index; callers holding the old
					// index must not use it again.
					m_items.setElementAt(null, index);
					m_count--;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	} //unregister

	/**
	 * проверка на наличие файла в хранилище на клиенте
	 * 
	 * @param id
	 * @param version
	 */
	public boolean checkCache(int id ,int version, int width, int height, int flags) {
		try {
			String fileName = cFileCacheItem.getFileName(id); 
			// The storage record read by load2 starts with an int version and two unsigned shorts,
			// the same header cacheItem writes beside the bytes.
			byte[] reso= m_platform.getStorage().load2(fileName);
			if (reso != null) {
				// check version here
				ByteArrayInputStream bais = new ByteArrayInputStream(reso);
				DataInputStream dis = new DataInputStream(bais);
				// Width and height are skipped; only the stored version is compared, and an equal
				// or newer copy counts as present.
				int useVers = dis.readInt();
				dis.readUnsignedShort();
				dis.readUnsignedShort();
				if (useVers >= version)
					return true;
			} else {
				// With nothing in storage, a file bundled with the application is checked; its
				// stream also begins with the int version.
				InputStream is = m_platform.getResources().loadResourceFile(fileName);
				if(is!= null){
					DataInputStream dis= new DataInputStream(is);
				    int useVers= dis.readInt();
					if(useVers >= version)
						return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	} //checkCache

	/**
	 * Fills item.bytes from storage or, failing that, from a bundled resource, only when the
	 * stored version is at least the item's version; errors are printed and leave the bytes null.
	 */
	public void loadContentBytes(cFileCacheItem item) {
		try {
			if (item.bytes == null) {
				String fileName = item.getFileName(); 
				byte[] reso= m_platform.getStorage().load2(fileName);
				if (reso != null) {
					// check version here
					ByteArrayInputStream bais = new ByteArrayInputStream(reso);
					DataInputStream dis = new DataInputStream(bais);
					int useVers= dis.readInt();
					int width = dis.readUnsignedShort();
					int height = dis.readUnsignedShort();
					if (useVers >= item.m_version) {
						item.bytes = m_platform.getStorage().load(fileName);
						item.m_version = useVers;
						item.m_width= width;
						item.m_height= height;
						// The object was built from the previous bytes, so it is released and
						// cleared to be rebuilt from the new ones.
						Object object = item.object;
						item.object = null;
						if (object != null && object instanceof IResource )
							((IResource)object).release();
					}
				} else {
					InputStream is = m_platform.getResources().loadResourceFile(fileName);
					if(is!= null ){
						DataInputStream dis= new DataInputStream(is);
						int useVers= dis.readInt();
						if(useVers >= item.m_version){
							int width = dis.readUnsignedShort();
							int height = dis.readUnsignedShort();
							// The rest of the resource stream after the version, width and height
							// header is taken as the content.
							byte[] bb= new byte[dis.available()];
							dis.readFully(bb);
							item.m_version = useVers;
							item.bytes = bb;
							Object object = item.object;
							item.object = null;
							if (object != null && object instanceof IResource)
								((IResource)object).release();
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void incQueryCount() {
		synchronized (m_syncCounter) {
			m_queryCount++;
		}
		// Progress is reported outside the counter lock so the platform callback does not run
		// while holding it.
		m_platform.onProgressChanged();
		Thread.yield();
	}

	public void incQueryCount(int count) {
		synchronized (m_syncCounter) {
			m_queryCount += count;
		}
		m_platform.onProgressChanged();
		Thread.yield();
	} //incQueryCount

	/**
	 * Reads the counters without the lock, so the answer can be stale by one update.
	 */
	public boolean isLoading() {
		return m_queryCount > m_loadCount;
	} //isLoading

	/**
	 * Waiting all files and gfx loading
	 */
	public void waitLoading() {
		// Also returns once the platform stops running, so callers must not assume all loads
		// finished.
		while (m_platform.isRunning()) {
			synchronized (m_syncCounter) {
				if (isLoading()) {
					try {
						// Woken by notifyAll in incLoadCount, tryResetQueryCounter or
						// resetQueryCounter, after which the loop checks again.
						m_syncCounter.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
			}
			break;
		} // while
	} //waitLoading

	public int getLoadCount() {
		return m_loadCount;
	}

	/**
	 * Resets only when every query has been answered, for example 4 queried and 4 loaded.
	 */
	public void tryResetQueryCounter() {
		synchronized (m_syncCounter) {
			if (m_loadCount == m_queryCount) {
				m_queryCount = 0;
				m_loadCount = 0;
				m_syncCounter.notifyAll();
			}
		}
	}


	private void resetQueryCounter() {
		synchronized (m_syncCounter) {
			m_queryCount = m_loadCount = 0;
			m_syncCounter.notifyAll();
		}
	}



	public void incLoadCount() {
		synchronized (m_syncCounter) {
			m_loadCount++;
			// For example 3 queries: the third load makes both counters 3, both are zeroed and
			// waitLoading returns.
			if (m_loadCount == m_queryCount) {
				m_queryCount = m_loadCount = 0;
				m_syncCounter.notifyAll();
			}
		}
		m_platform.onProgressChanged();
		Thread.yield();
	}

	public synchronized void onLoadedContentFail(int index, int id) {
		// A failed reply still counts as loaded so the counters can meet and waiters are released.
		incLoadCount();
		cFileCacheItem item = get(index); 
		if (item != null && item.getId() == id) {
			item.dependentRemoveAll();
			// The failure flag stops useItem from queueing the item again until onDisconnect
			// clears it.
			item.setLoadFromServerFail(true);
			item.setQueried(false);
		}
	}
	
	public synchronized void onLoadedContent(int index, cFileCacheItem item) {
		try {
			int k = 0;
			// With no index given the slot is found by id; the id check below rejects a slot that
			// was freed and reused by another file.
			if (index == -1)
					index = indexOf(item.getId());
			cFileCacheItem existing = index == -1 ? null : get(index);
			if (existing == null || existing.getId() != item.getId())
				return;
			existing.setQueried(false);
			existing.m_version = item.m_version;
			existing.bytes = item.bytes;
			IResource object = (IResource)existing.object;
			existing.object = null;
			if (object != null)
				object.release();
			existing.m_width = item.m_width;
			existing.m_height = item.m_height;
			existing.setProcessing(item.isProcessing());
			// Objects that waited for this content are told to rebuild, and the list is emptied so
			// each is told once.
			Object[] deps = existing.dependentRemoveAllEx();
			if (deps != null) {
				for (; k<deps.length; k++) {
					Object depend = deps[k];
					if (depend instanceof cItem)
						((cItem)depend).changedNew();
					else if (depend instanceof cContainer)
						((cContainer)depend).changedNew();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the file counts as loaded once its bytes are kept, and the item is
			// written to storage even when the slot is gone or was reused.
			incLoadCount();
			if (item.isCached())
				cacheItem(item);
		}
	} //onLoadedContent

	/**
	 * Writes the item's bytes with a header of int version, short width and short height; an item
	 * without bytes has its stored file removed.
	 */
	private void cacheItem(cFileCacheItem item) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(item.m_version);
			dos.writeShort(item.m_width);
			dos.writeShort(item.m_height);
			byte[] buf = bos.toByteArray();
			bos.reset();
			String fname = item.getFileName();
			if (item.bytes != null)
				m_platform.getStorage().save(fname, item.bytes, buf);
			else
				m_platform.getStorage().remove(fname);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void freeUnusedItemBytes() {
		int size = m_items.size();
		for (int i=0; i<size; i++) {
			cFileCacheItem item = get(i);
			// Drops bytes and object of items not touched in the current round unless the item
			// keeps resident bytes.
			if ( item != null && item.bytes != null && item.useObjectTick != m_objectsUseTick && !item.isResidentBytes()) {
				if (item.object != null)
					TRACE.trace("freeUnusedContentObjectAndBytes: id=" + item.getId());
				else
					TRACE.trace("freeUnusedContentBytes: id=" + item.getId());
				item.object = null;
				item.bytes = null;
			}
		}
	} //freeUnusedItemBytes

	public synchronized void freeUnusedItemObjects() {
		// Releases the built objects of items not touched in the current round, keeping resident
		// objects; bytes stay, so objects can be rebuilt.
		if (m_count > 0) {
			int size = m_items.size();
			for (int i=0; i<size; i++) {
				cFileCacheItem item = get(i);
				if (item != null && item.object != null && item.useObjectTick != m_objectsUseTick && !item.isResidentObject()) {
					IResource resourceObject;
					try {
						resourceObject = (IResource)item.object;
					} catch (Throwable e) {
						e.printStackTrace();
						resourceObject = null;
					}
					resourceObject.release();
					item.object = null;
				}
			}
		}
	} //freeUnusedItemObjects

	public synchronized void freeItemObjects() {
		int size = m_items.size();
		for (int i=0; i<size; i++) {
			cFileCacheItem item = get(i);
			// Same as freeUnusedItemObjects but ignores the use tick, so every non-resident object
			// is released.
			if (item != null && item.object != null && !item.isResidentObject()) {
				IResource resourceObject;
				try {
					resourceObject = (IResource)item.object;
				} catch (Throwable e) {
					e.printStackTrace();
					resourceObject = null;
				}
				resourceObject.release();
				item.object = null;
			}
		}
	} //freeItemObjects

	public synchronized void freeItemBytes() {
		int size = m_items.size();
		for (int i=0; i<size; i++) {
			cFileCacheItem item = get(i);
			// Bytes survive only on items that are resident for bytes and not resident for
			// objects; for example an item resident for both still loses its bytes here.
			if ( item != null && item.bytes != null && (!item.isResidentBytes() || item.isResidentObject())) {
				if (item.object != null)
					TRACE.trace("freeUnusedContentObjectAndBytes: id=" + item.getId());
				else
					TRACE.trace("freeUnusedContentBytes: id=" + item.getId());
				item.bytes = null;
				item.object = null;
			}
		}
	} //freeItemBytes

	public void queryNeedContent() {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		try {
			synchronized (m_syncNeed) {
				// The whole need list is drained; items that meanwhile got content are just
				// unlinked.
				if (m_needCount > 0) {
					bos = new ByteArrayOutputStream();
					dos = new DataOutputStream(bos);
					cFileCacheItem tFirst = m_firstNeed;
					cFileCacheItem tNext = null;
					while (tFirst != null) {
						try {
							tNext = tFirst.m_nextNeed;
							// Items already awaiting the server or that failed there are skipped,
							// so each is requested at most once until its flags are cleared.
							if (tFirst.bytes == null && tFirst.object == null && !tFirst.isQueried() && !tFirst.isLoadFromServerFail()) {
								loadContentBytes(tFirst);
								if (tFirst.bytes == null) {
									// Request record: int id, short slot index, short width, short
									// height, byte flags.
									dos.writeInt(tFirst.getId());
									dos.writeShort(tFirst.index);
									dos.writeShort(tFirst.m_width);
									dos.writeShort(tFirst.m_height);
									dos.writeByte(tFirst.getFlags());
									tFirst.setQueried(true);
									incQueryCount();
									TRACE.trace("queryContentId id:"+tFirst.getId()+" index:"+tFirst.index+" w="+tFirst.m_width+" h:"+tFirst.m_height);
								}
							}
						} finally {
							// Unlinking runs in finally so the list and m_needCount stay in step
							// even if writing a record throws.
							tFirst.m_nextNeed = null;
							m_firstNeed = tNext;
							if ( tNext != null)
								tNext.m_prevNeed = null;
							m_needCount--;
						}
						tFirst = tNext;
					}
				}
			}
			Thread.yield();
			if (bos != null && bos.size() > 0) {
				// An int of -1 ends the record list; the file is sent after leaving the m_syncNeed
				// lock.
				dos.writeInt(-1);
				cFile file = new cFile(5, bos.toByteArray());
				m_transportQuery.getTransport().sendFile(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} //queryNeedContent



	public void useItem(int index) {
		useItem(index, null);
	}
	public void useItem(int index, Object depend) {
		try {
			cFileCacheItem item = (cFileCacheItem)m_items.elementAt(index);
			// Only the first use in a round does work; later calls with the same tick return at
			// once, including their depend argument.
			if (item == null || m_objectsUseTick == item.useObjectTick)
				return;
			item.useObjectTick = m_objectsUseTick;
			item.timeUse = System.currentTimeMillis();
			synchronized (m_syncUsed) {
				if (item != m_firstUsed) { // move to first if not first
					cFileCacheItem tFirst = m_firstUsed;
					cFileCacheItem tLast = m_lastUsed;
					cFileCacheItem tPrev = item.m_prevUsed;
					cFileCacheItem tNext = item.m_nextUsed;
					// The item is not the head, so a missing predecessor means it is not yet in
					// the list and the count grows.
					if (item.m_prevUsed == null) {
						m_usedCount++;
					}
					if (tPrev != null) {
						tPrev.m_nextUsed = tNext;
					}
					if (tNext != null) {
						tNext.m_prevUsed = tPrev;
					}
					if (m_lastUsed == item) {
						m_lastUsed = tPrev;
					}
					item.m_prevUsed = null;
					item.m_nextUsed = tFirst;
					if (tFirst != null) {
						tFirst.m_prevUsed = item;
					}
					// An empty list gets this item as its tail too.
					if (tLast == null) {
						m_lastUsed = item;
					}
					m_firstUsed = item;
				}
			}
			// Content is missing, so the item is queued for queryNeedContent unless it is already
			// queried or failed on the server.
			if (item.object==null && item.bytes == null) {
				if (!item.isLoadFromServerFail() && !item.isQueried()) {
					synchronized (m_syncNeed) {
						cFileCacheItem tFirst = m_firstNeed;
						m_firstNeed = item;
						item.m_nextNeed = tFirst;
						if (tFirst != null) {
							tFirst.m_prevNeed = item;
						}
						m_needCount++;
					}
				}
				// The depend object is recorded only while content is missing, and is told to
				// rebuild once it arrives.
				if (depend != null)
					item.dependedAdd(depend);
			}
		} catch (Throwable e){
			e.printStackTrace();
		}
	} //useItem

	public void close() {
		// Setting the flag first makes later unregister calls return without touching the cleared
		// slots.
		m_closed = true; 
		m_items.removeAllElements();
		m_firstUsed = m_lastUsed = null;
		m_usedCount = 0; 
		m_freezedForm = null;
	} //close

	/**
	 * Prefetch files
	 * 
	 * @param clr cFilesInfo
	 */
	public void precacheFiles(cFilesInfo clr) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int count = clr.count();
			// The query counter is raised by the whole count up front; each file then either
			// counts as loaded here or waits for a server reply.
			incQueryCount(count);
			for (int i=0; i<count; i++) {
				int query = 1;
				int id = clr.getId(i);
				int version = clr.getVersion(i);
				int width = clr.getWidth(i);
				int height = clr.getHeight(i);
				int flags = clr.getFlags(i);
				int index = indexOf(id);
				cFileCacheItem item; 
				if (index != -1) {
					item = _get(index);
					// A file already in memory at the same version, or already requested, needs no
					// request; it is saved to storage once and counted as loaded.
					if (id == item.getId() && version == item.getVersion() && (item.bytes != null || item.isQueried())) {
						if (!item.isCached()) {
							cacheItem(item);
							item.setCached(true);
						}
						incLoadCount();
						query = 0;
					}
				} else {
					item = null;
				}
				// For example 3 files, one in memory, one in storage, one missing: query 3, load 2
				// here, and one record is sent.
				if (query == 1 && !checkCache(id , version, width, height, flags)) {
					dos.writeInt(id);
					// index is -1 for a file that is not registered, written as a short.
					dos.writeShort(index);
					dos.writeShort(width);
					dos.writeShort(height);
					dos.writeByte(flags);
					if (item != null)
						item.setQueried(true);
					query = 0;
				}
				// Found in local storage, so it counts as loaded now.
				if (query == 1)
					incLoadCount();
			}
			Thread.yield();
			if (bos.size() > 0) {
				dos.writeInt(-1);
				cFile file = new cFile(5, bos.toByteArray());
				m_transportQuery.getTransport().sendFile(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	} //precacheFiles

	public void onDisconnect() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int size = m_items.size();
			for (int i=0; i<size; i++) {
				cFileCacheItem item = get(i);
				if (item != null) {
					// Clearing both flags lets every item be queued and requested again after
					// reconnecting.
					item.setQueried(false);
					item.setLoadFromServerFail(false);
				}
			}
			// Answers to outstanding requests will not come, so the counters are zeroed and
			// waiters woken.
			resetQueryCounter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} //onDisconnect

	public void onCancel() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			int size = m_items.size();
			for (int i=0; i<size; i++) {
				cFileCacheItem item = get(i);
				if (item != null && item.isQueried()) {
					item.setQueried(false);
					// Items still awaiting the server are marked failed, so useItem does not queue
					// them again until onDisconnect clears the flag.
					item.setLoadFromServerFail(true);
				}
			}
			resetQueryCounter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} //onCancel

	public void showMemInfo() {
	}

} //cFileCache
