/*
 * Keeps per-application cookies, which are string key/value pairs sorted into named groups and
 * persisted through the platform storage. The constructor reads an index of group names from the
 * record "a_"+name. Each group lives in its own record "a_"+name+"_"+group, and getGroup loads it
 * into the m_groups cache the first time it is used. The public cookie methods act only when the
 * calling script context's app name matches this app's name. setCookies creates, updates, empties
 * and deletes groups, and it rewrites the index and group records to match.
 */
package alroLia.common.objs;

import client.IClient;
import client.IStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariants;

import zip.qZip;

public class cApp {
	/**
	 * Flag bit in a group record header that marks the entries as zip-compressed; saveGroup writes
	 * flags 0, while getGroup reads both forms.
	 */
	public static final int F_ZIPPED = 1;
	private IClient m_client;
	private IStorage m_storage;
	private String m_name;
	private String m_storeName;
	private int m_useCounter;
	/**
	 * Serialises the loading and creating of groups, so two threads do not both read or create the
	 * same group record.
	 */
	private final Object m_syncLoad = new Object();
	/**
	 * Index of known group names, each mapped to itself; it mirrors the record named m_storeName.
	 */
	private final Hashtable m_groupIds = new Hashtable();
	private final Hashtable m_groups = new Hashtable();
	
	public cApp(IClient client, String name)
	{
		m_client = client;
		m_storage = m_client.getPlatform().getStorage();
		m_name = name;
		// For app "mail" the index record is "a_mail", and group "prefs" is stored as
		// "a_mail_prefs".
		m_storeName = "a_" + m_name;
		try {
			byte b[] = m_storage.load(m_storeName);
			if (b == null)
				return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			int count = in.readUnsignedShort();
			for (int i = 0; i < count; ++i) {
				String gid = in.readUTF();
				m_groupIds.put(gid, gid);
			}
		} catch (Throwable ex) {
			// An unreadable index is discarded entirely, so the app starts again with no groups.
			m_storage.remove(m_storeName);
			m_groupIds.clear();
		}
	}
	
	public IClient getClient()
	{
		return m_client;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public void addRef()
	{
		m_useCounter++;
	}
	
	public void delRef()
	{
		m_useCounter--;
		// Only the step down to exactly zero hands this app to the client for removal.
		if (m_useCounter == 0)
			relese();
	}
	
	private void relese()
	{ // client remove me
		m_client.removeApp(this);
	}
	
	/**
	 * Returns the cached group and loads it from storage on first use; it gives null when the name
	 * is not in the index or reading fails.
	 */
	private Hashtable getGroup(String name)
	{
		Hashtable cache;
		synchronized (m_groups) {
			cache = (Hashtable) m_groups.get(name);
		}
		if (cache == null) {
			synchronized (m_groupIds) {
				if (!m_groupIds.containsKey(name))
					return null;
			}
			synchronized (m_syncLoad) {
				// Checked again under the lock because another thread may have loaded the group
				// between the first check and taking the lock.
				cache = (Hashtable) m_groups.get(name);
				if (cache == null) {
					String gid = m_storeName + "_" + name;
					try {
						byte b[] = m_storage.load(gid);
						if (b != null) {
							DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
							// Record layout: an int of flags, then either the entries directly or,
							// with F_ZIPPED, the unpacked size, the packed size and packed bytes
							// that inflate to the entries.
							int flags = in.readInt();
							if ((flags & F_ZIPPED) != 0) {
								int unpackedSize = in.readInt();
								b = new byte[in.readInt()];
								in.readFully(b);
								in = qZip.getUnzipStream(new ByteArrayInputStream(b));
								b = new byte[unpackedSize];
								in.readFully(b);
								in = new DataInputStream(new ByteArrayInputStream(b));
							}
							cache = new Hashtable();
							// Entries are an unsigned short count followed by that many UTF
							// key/value pairs.
							int count = in.readUnsignedShort();
							for (int i = 0; i < count; ++i) {
								String key = in.readUTF();
								String value = in.readUTF();
								cache.put(key, value);
							}
						}
						m_groups.put(name, cache);
					} catch (Throwable ex) {
						// Any read failure deletes the group record and reports the group as
						// absent.
						m_storage.remove(gid);
						cache = null;
					}
				}
			}
		}
		return cache;
	}
	
	/**
	 * Entries are first written into a buffer; the buffer is then reset and rewritten as flags 0
	 * followed by those bytes, which is the uncompressed layout getGroup reads.
	 */
	private void saveGroup(String name, Hashtable cache)
	{
		String gid = m_storeName + "_" + name;
		try {
			byte b[];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			synchronized (cache) {
				int count = cache.size();
				// Written as a short and read back unsigned, so up to 65535 entries round-trip.
				out.writeShort(count);
				Enumeration enu = cache.keys();
				for (int i = 0; i < count; ++i) {
					String key = (String) enu.nextElement();
					out.writeUTF(key);
					out.writeUTF((String) cache.get(key));
				}
				b = bos.toByteArray();
				bos.reset();
			}
			out.writeInt(0);
			out.write(b);
			m_storage.save(gid, bos.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	private void saveGroupIds()
	{
		// The index record holds an unsigned short count, then each group name as UTF.
		String gid = m_storeName;
		try {
			Enumeration enu;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			synchronized (m_groupIds) {
				enu = m_groupIds.keys();
			}
			int count = m_groupIds.size();
			out.writeShort(count);
			for (int i = 0; i < count; ++i) {
				String key = (String) enu.nextElement();
				out.writeUTF(key);
			}
			m_storage.save(gid, bos.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes the name from the index and rewrites it, then drops the cached entries and the
	 * group's storage record.
	 */
	private void delGroup(String name)
	{
		synchronized (m_groupIds) {
			m_groupIds.remove(name);
		}
		saveGroupIds();
		synchronized (m_groups) {
			m_groups.remove(name);
			String gid = m_storeName + "_" + name;
			m_storage.remove(gid);
		}
	}
	
	/**
	 * Returns "" when the context belongs to another app or the group does not exist, but null
	 * when the group exists and lacks the key.
	 */
	public String getCookie(cScriptContext context, String group, String key)
	{
		if (context.getAppName().equals(m_name)) {
			Hashtable cache = getGroup(group);
			if (cache != null) {
				synchronized (cache) {
					return (String) cache.get(key);
				}
			}
		}
		return "";
	}
	
	public cVariants getCookieIds(cScriptContext context, String group)
	{
		cVariants ret = new cVariants();
		if (context.getAppName().equals(m_name)) {
			Hashtable cache = getGroup(group);
			if (cache != null) {
				Enumeration enu = cache.keys();
				while (enu.hasMoreElements()) {
					String key = (String) enu.nextElement();
					ret.appendValue(key);
				}
			}
		}
		return ret;
	}
	
	public cVariants getCookieGroups(cScriptContext context)
	{
		cVariants ret = new cVariants();
		if (context.getAppName().equals(m_name)) {
			// Index values equal their keys, so the elements are the group names.
			Enumeration enu = m_groupIds.elements();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				ret.appendValue(key);
			}
		}
		return ret;
	}
	
	/**
	 * A null context skips the app-name check. An empty value deletes the key; setting a value on
	 * a missing group creates the group, while deleting from a missing group does nothing.
	 */
	public void setCookies(cScriptContext context, String group, String key, String value)
	{
		if (context == null || context.getAppName().equals(m_name)) {
			if (group != null && group.trim().length() != 0 && key != null && value != null) {
				Hashtable cache = getGroup(group);
				if (cache == null) {
					if (value.length() == 0)
						return;
					cache = addGroup(group);
				}
				if (cache != null) {
					synchronized (cache) {
						// Storage is rewritten only when the value changes. For example, with
						// previous "x" and new "", put returns "x" and the key is removed; if the
						// group is then empty, the whole group is deleted instead of saved.
						String prevValue = (String) cache.put(key, value);
						if (prevValue == null || !prevValue.equals(value)) {
							if (value.length() == 0)
								cache.remove(key);
							if (cache.size() == 0) {
								delGroup(group);
							} else {
								saveGroup(group, cache);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Under m_syncLoad, returns a group another caller already created, or registers a new empty
	 * one and persists the updated index.
	 */
	private Hashtable addGroup(String group)
	{
		synchronized (m_syncLoad) {
			Hashtable cache;
			synchronized (m_groups) {
				cache = (Hashtable) m_groups.get(group);
			}
			if (cache == null) {
				cache = new Hashtable();
				synchronized (m_groups) {
					m_groups.put(group, cache);
				}
				synchronized (m_groupIds) {
					m_groupIds.put(group, group);
				}
				saveGroupIds();
			}
			return cache;
		}
	}
	
	public void resetCookies(cScriptContext context, String group)
	{
		if (context.getAppName().equals(m_name)) {
			delGroup(group);
		}
	}
}
