// Part of the stand-in for the game server, which is not rebuilt here: the content files it serves
// (font, image and sound files by id) and the file registry its script compiler folds urls with.
package gameserver;

import java.util.Hashtable;

import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.cContentInfo;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFileProps;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cFilesInfoEx;

public class Content implements IFileRegistry {

	public static final String BASE_URL = "res://content/";

	private final Hashtable<Integer, cContentInfo> m_infos = new Hashtable<Integer, cContentInfo>();
	private final Hashtable<String, cContentInfo> m_urls = new Hashtable<String, cContentInfo>();
	private final Hashtable<Integer, byte[]> m_bytes = new Hashtable<Integer, byte[]>();
	private int m_nextId = 1000;

	/** Adds a file under BASE_URL + name and returns its id; bytes null registers a file it cannot serve. */
	public synchronized int add(String name, byte[] bytes, int width, int height, int type) {
		int id = m_nextId++;
		String url = BASE_URL + name;
		cContentInfo info = new cContentInfo(id, url, null, bytes == null ? -1 : bytes.length, 0, 0,
				width, height, 1, type, null, null, null);
		m_infos.put(id, info);
		m_urls.put(url, info);
		if (bytes != null) {
			m_bytes.put(id, bytes);
		}
		return id;
	}

	public cContentInfo get(int id) {
		return m_infos.get(id);
	}

	public byte[] bytes(int id) {
		return m_bytes.get(id);
	}

	/** A url the stand-in does not hold gets an id all the same; requests for it fail. */
	@Override
	public synchronized cContentInfo register(String url, cDebugConsole progress, Object container) {
		cContentInfo info = m_urls.get(url);
		if (info == null) {
			String name = url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : url;
			info = get(add(name, null, 0, 0, cFileProps.F_TYPE_BINARY));
			if (progress != null) {
				progress.warning("content not found: " + url);
			}
		}
		return info;
	}

	@Override
	public cContentInfo registerQuick(String idName, int type, int fileId, cDebugConsole progress, Object container) {
		return get(fileId);
	}

	@Override
	public cContentInfo register(int aRegisterId, cDebugConsole progress, Object container) {
		return get(aRegisterId);
	}

	@Override
	public void use(cFilesInfoEx fileIdUses, int[] cachedSize, int fileId, cDebugConsole progress, Object container) {
	}

	@Override
	public void use(cFilesInfo fileIds, int[] usedIds, int resourcesSize, cDebugConsole progress, Object object) {
	}

	@Override
	public String getAppBaseUrl(String back) {
		return BASE_URL;
	}
}
