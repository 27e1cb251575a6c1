/*
 * Holds one loaded page: its containers, forms, variables, scripts, optional texts, style sheet
 * and file info, plus bit flags that decide which optional sections exist in the stored form. save
 * writes style id and version, a header (tag, format, version, app name, page name), the flags
 * word, then a body that is deflated through qZip only when that pays off. load expects the stream
 * at the tag and reads the same body order back, unzipping into memory first when F_ZIPPED is set.
 * The page also reference-counts its style sheet and app, counts scripts that are still running,
 * and queues scripts for delayed deactivation.
 */
package alroLia.common.objs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Hashtable;
import java.util.Vector;

import alroLia.common.objs.font.cFontPool;
import alroLia.common.objs.style.cSkins;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScripts;
import alroLia.common.script.cVariants;
import alroLia.common.utils.IView;
import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cFilesInfoPacked;

import zip.qZip;

public class cPage implements IPersistant
{
	public static final int TAG = 0x23504720;
	public static final int FORMAT_1 = 1;
	public static final int FORMAT_2 = 2;
	public static final int FORMAT_CURRENT = FORMAT_2;

	/**
	 * Bits of m_flags; each one that is persisted adds an optional section at the end of the body,
	 * in the order texts, master page name (F_TMP), files info (F_FILES_INFO), save name
	 * (F_SAVE_NAME).
	 */
	public static final int F_CACHE             = 0x00000001;
	public static final int F_PRECACHE_CONTENT  = 0x00000002;
	public static final int F_TMP               = 0x00000004; // temporary page
	public static final int F_FILES_INFO        = 0x00000008;
	public static final int F_ZIPPED            = 0x00000010;
	public static final int F_SAVE              = 0x00000020;
	public static final int F_SAVE_NAME         = 0x00000040;
	public static final int F_SERVER_CAHCE      = 0x00000080;

	private long m_pageVersion;
	
	//memory only flags	
	private boolean m_reprocessed;
	private boolean m_unloaded;
	private int m_flags;

	public Vector m_redirectParamIds;
	public Vector m_redirectParamValues;
	private String m_pageSaveName;
	
	private final cContainers m_containers;
	private final cForms m_forms;
	private int m_usedFileCount;
	private int[] m_usedFileIds;
	private int[] m_usedFileVersions;
	private cFilesInfo m_filesInfo;

	private cStyleSheet m_styleSheet;
	private int m_styleSheetId = -1;
	private int m_queriedStyleVersion;
	private cTexts m_texts;
	private cVariants m_vars = new cVariants();
	private String m_masterPageName;
    private cPage m_masterPage;
	private String m_appBaseUrl;

	private long[] m_targetCsids;
	private cApp m_app;
	private int m_activeScriptCount;
	public int m_parsedW;
	public int m_parsedH;
	public int m_useCounterAsMasterPage;
	public String m_redirectUrl;
	private String m_appName;
	private String m_name;
	public Hashtable m_headers = null;
	public Hashtable m_appHeaders = null;

	private IView m_viewManger;
	private final Object m_syncActiveScriptCount = new Object();
	private final Vector m_scriptsToDeactivate = new Vector();
	private int m_uncompressedSize;
	private cContentSettings m_contentSettings = new cContentSettings();
	private byte[] m_bytes;
	/**
	 * Expiry period in milliseconds: 60*60*1000 = 3600000, one hour.
	 */
	private int m_httpExpire = 60*60*1000;
	private long m_httpLastModified;
	private long m_httpExpireCheck;

	private cScripts m_scripts;
	private cEngine m_engine;

	public long getPageVersion()
	{
		return m_pageVersion;
	}

	public void setPageVersion(long version)
	{
		m_pageVersion = version;
	}

	/**
	 * The style sheet id is copied before _setStyleSheet, so a null ss leaves the id at -1.
	 */
	public cPage(cEngine engine, cStyleSheet ss)
	{
		m_engine = engine;
		m_containers = new cContainers(this);
		m_forms = new cForms(this);
		m_scripts = new cScripts(engine);
		m_styleSheetId = (ss!=null)?ss.getId():-1;
		_setStyleSheet(ss);
	}

	public String getAppBaseUrl()
	{
		return m_appBaseUrl;
	}
	
	public void setAppBaseUrl(String obcUrl)
	{
		m_appBaseUrl = obcUrl;
	}
	
	public void release()
	{
		// Passing null releases this page's references to the style sheet and the app through
		// their delRef calls.
		_setStyleSheet(null);
		setApp(null);
	}

	public int getStyleSheetId()
	{
		return m_styleSheetId;
	}

	public void setStyleSheetId(int id)
	{
		m_styleSheetId = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public boolean isCached()
	{
		return (m_flags & F_CACHE) != 0;
	}

	public boolean isPrecached()
	{
		return (m_flags & F_PRECACHE_CONTENT) != 0;
	}
	public boolean isTmp()
	{
		return (m_flags & F_TMP) != 0;
	}

	public boolean isZipped()
	{
		return (m_flags & F_ZIPPED) != 0;
	}
	
	public boolean isNeedSave()
	{
		return (m_flags & F_SAVE) != 0;
	}

	public void setNeedSave(boolean enable)
	{
		if(enable)
			m_flags |= F_SAVE;
		else
			m_flags &= ~F_SAVE;		
	}

	public boolean hasFilesInfo()
	{
		return (m_flags & F_FILES_INFO) != 0;
	}
	

	public void setCache(boolean enable)
	{
		if(enable)
			m_flags |= F_CACHE;
		else
			m_flags &= ~F_CACHE;
	}

	public void setPrecache(boolean enable)
	{
		if(enable)
			m_flags |= F_PRECACHE_CONTENT;
		else
			m_flags &= ~F_PRECACHE_CONTENT;
	}

	public void setTmp(boolean enable)
	{
		if(enable)
			m_flags |= F_TMP;
		else
			m_flags &= ~F_TMP;
	}

	public cVariants getVars()
	{
		return m_vars;
	}

	public cScripts getScripts()
	{
		return m_scripts;
	}

	public cEngine getEngine()
	{
		return m_engine;
	}

	public cStyleSheet getStyleSheet()
	{
		return m_styleSheet;
	}

	public void _setStyleSheet(cStyleSheet ss)
	{
		// The reference on the new sheet is taken before the old one is released, and nothing
		// happens when the same sheet is set again, so the count is not changed twice.
		if(ss != m_styleSheet)
		{
			if(ss != null)
				ss.addRef();
			if(m_styleSheet != null)
				m_styleSheet.delRef();
			if(ss == null && m_styleSheet != null)
			{
			}
			m_styleSheet = ss;
		}
	}

	public cContainers getContaners()
	{
		return m_containers;
	}

	public cForms getForms()
	{
		return m_forms;
	}

	public int getUncompressedSize() { return m_uncompressedSize; }
	
	/**
	 * The format argument is replaced by the value stored in the stream; the style id and version
	 * that save writes ahead of the tag are not read here.
	 */
	public void load(DataInputStream dis, int format) throws Throwable
	{
		m_texts = null;
		
		int tag = dis.readInt();
		if(tag != cPage.TAG)
			throw new Exception("invalid page tag "+Integer.toHexString(tag)+" instead of tag "+Integer.toHexString(cPage.TAG));
 		// Any format of 1 or higher is accepted; the value is then passed to every nested load.
 		format = dis.readUnsignedShort();
		if(format < FORMAT_1)
			throw new Exception("invalid page format version : " + format);
		m_pageVersion = dis.readLong();
		m_appName = dis.readUTF();
		m_name = dis.readUTF();
		m_flags = dis.readInt();
		
		if(isZipped())
		{
			// Both sizes are checked for being non-negative before any buffer is sized from them.
			int sizeUncompressed = dis.readInt();
			int sizeCompressed = dis.readInt();
			
			if(sizeUncompressed < 0 || sizeCompressed < 0)
				throw new Exception("invalid page data size : " + sizeUncompressed + " / " + sizeCompressed);
			m_uncompressedSize = sizeUncompressed;
			byte[] bytesCompressed = readBytes(dis, sizeCompressed);
			
			DataInputStream disUnzipped = qZip.getUnzipStream(new ByteArrayInputStream(bytesCompressed));
			byte[] bytesUncompressed = readBytes(disUnzipped, sizeUncompressed);
			// From here on all sections are read from the inflated bytes, so the body order below
			// is the same whether the page was zipped or not.
			dis = new DataInputStream(new ByteArrayInputStream(bytesUncompressed));
		}
		
		m_containers.load(dis, format);
		m_forms.load(dis, format);
		m_vars.load(dis, m_engine, format);
		m_scripts.load(dis, format);
		boolean hasTexts = dis.readBoolean();
		if(hasTexts)
		{
			m_texts = new cTexts();
			m_texts.load(dis, format);
		}

		// These optional sections depend on flags read from the header, so they must be read in
		// exactly the order save writes them.
		if(isTmp())
			m_masterPageName = dis.readUTF();
		if(hasFilesInfo())
		{
			cFilesInfo fi = new cFilesInfo();
			fi.load(dis);
			m_filesInfo = fi;
		}
		if(hasSaveNameFlag())
			m_pageSaveName = dis.readUTF();
	}
	
	/**
	 * Reads exactly size bytes, looping because read may return fewer than asked; a stream that
	 * ends early raises EOFException. The buffer starts at most 4096 bytes, so a large size from
	 * the header does not allocate up front.
	 */
	private static byte[] readBytes(DataInputStream dis, int size) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(size, 4096));
		byte[] buf = new byte[4096];
		int left = size;
		while(left > 0)
		{
			int n = dis.read(buf, 0, Math.min(left, buf.length));
			if(n < 0)
				throw new EOFException();
			baos.write(buf, 0, n);
			left -= n;
		}
		return baos.toByteArray();
	}

	public void save(DataOutputStream dos) throws Throwable
	{
		save(dos, true);
	}
	
	/**
	 * The body goes into a memory buffer first, because the flags word written before it must
	 * already say whether it is zipped.
	 */
	public void save(DataOutputStream dos, boolean doZip) throws Throwable
	{
		if(m_styleSheet == null)
		{
			dos.writeInt(-1);
			dos.writeInt(0);			
		}
		else
		{
			dos.writeInt(m_styleSheet.getId());
			dos.writeInt(m_styleSheet.getVersion());
		}
		dos.writeInt(TAG);
		dos.writeShort(FORMAT_CURRENT);

		dos.writeLong(m_pageVersion);
		
		dos.writeUTF(m_appName);
		dos.writeUTF(m_name);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dosUncompressed = new DataOutputStream(baos);
		try
		{
			m_containers.save(dosUncompressed);
			m_forms.save(dosUncompressed);
			m_vars.save(dosUncompressed, m_engine);
			m_scripts.save(dosUncompressed);
			// An empty texts object is dropped here, so it is stored as false and comes back from
			// load as null.
			if(m_texts != null && m_texts.isEmpty())
				m_texts = null;
			if(m_texts != null)
			{
				dosUncompressed.writeBoolean(true);
				m_texts.save(dosUncompressed);
			}
			else
				dosUncompressed.writeBoolean(false);
			if(isTmp())
			{
				// A temporary page with no master name stores "", which setMasterPageName would
				// turn back into null.
				if(m_masterPageName==null) m_masterPageName = "";
				dosUncompressed.writeUTF(m_masterPageName);
			}
			if(hasFilesInfo())
				m_filesInfo.save(dosUncompressed);
			if(hasSaveNameFlag())
				dosUncompressed.writeUTF(m_pageSaveName);
		}
		finally
		{
			boolean compressed = false;
			byte[] bytesUncompressed = baos.toByteArray();
			byte[] bytesCompressed = null;
			
			// Zipping is tried only above 1500 bytes and kept only if it saves more than 50 bytes;
			// for example 2000 bytes compressed to 1960 gives 2010, not below 2000, so it is
			// stored plain, while 1900 gives 1950 and is zipped.
			if(doZip && bytesUncompressed.length > 1500)
			{
				qZip zip = new qZip();
				zip.getZipStream().write(bytesUncompressed);
				bytesCompressed = zip.close();
				// if uncompressed smaller, then do not use the compressed data
				if(bytesCompressed != null && bytesCompressed.length+50 < bytesUncompressed.length)
					compressed = true;
			}
		
			if(compressed)
			{
				// F_ZIPPED is added only to the written word; m_flags itself is left unchanged.
				dos.writeInt(m_flags | F_ZIPPED);
			
				dos.writeInt(bytesUncompressed.length);
				dos.writeInt(bytesCompressed.length);
				dos.write(bytesCompressed);
			}
			else
			{
				dos.writeInt(m_flags & ~F_ZIPPED);
				dos.write(bytesUncompressed);				
			}
		}
	}

	/**
	 * The first successful result is kept in m_bytes and returned by later calls whatever doZip
	 * they pass; on any error the trace is printed and null is returned.
	 */
	public byte[] getBytes(boolean doZip)
	{
		try
		{
			if(m_bytes==null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				save(dos, doZip);
				m_bytes = baos.toByteArray();
			}
			return m_bytes;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}
	
	public cContentSettings getContentSettings()
	{
		return m_contentSettings;
	}

	public int getQueriedStyleVersion()
	{
		return m_queriedStyleVersion;
	}

	public void setStyleVersionQueried(int version)
	{
		m_queriedStyleVersion = version;
	}
	
	/**
	 * A count of zero or less discards both arrays, so the getters then return null.
	 */
	public void setUsedFilesInfo(int usedFileCount, int[] fileIds, int[] fileVersions)
	{
		m_usedFileCount = usedFileCount;
		if(usedFileCount > 0)
		{
			m_usedFileIds = fileIds;
			m_usedFileVersions = fileVersions;		
		}
		else
		{
			m_usedFileIds = null;
			m_usedFileVersions = null;		
		}
	}

	public int getUsedFileCount()
	{
		return m_usedFileCount;
	}
	
	public int[] getUsedFileIds()
	{
		return m_usedFileIds;
	}
	
	public int[] getUsedFileVersions()
	{
		return m_usedFileVersions;
	}
	
	public boolean hasTexts()
	{
		return (m_texts == null ||  !m_texts.isEmpty());
	}
	
	public cTexts getTexts()
	{
		// Created on demand, so callers always get a texts object; save drops it again if it stays
		// empty.
		if(m_texts==null)
			m_texts = new cTexts();
		return m_texts;
	}

	public IView getViewManager()
	{
		return m_viewManger;
	}

	public void setViewManger(IView viewManger)
	{
		m_viewManger = viewManger;
	}

	public String getText(String js, String key)
	{
		return (m_texts==null)?null:m_texts.getText(js, key);
	}
	public boolean isReprocessed()
	{
		return m_reprocessed;
	}

	public void setReprocessed(boolean v)
	{
		m_reprocessed = v;
	}

	public String getAppName()
	{
		return m_appName;
	}

	public void setAppName(String appName)
	{
		m_appName = appName;
	}

	public cApp getApp()
	{
		return m_app;
	}

	public void setApp(cApp app)
	{
		if(m_app != app)
		{
			if(app != null)
				app.addRef();
			if(m_app != null)
				m_app.delRef();
			m_app = app;
		}
	}

	public cFilesInfo getFilesInfo()
	{
		return m_filesInfo;
	}

	public void setFileInfo(cFilesInfo fi)
	{
		m_filesInfo = fi;
		if(fi != null)
			m_flags |= F_FILES_INFO;
		else
			m_flags &= ~F_FILES_INFO;
	}

	public long[] getTargetCsids()
	{
		return m_targetCsids;
	}
	
	public void setTargetCsids(long[] csids)
	{
		m_targetCsids = csids;
	}

	public int getActiveScriptCount()
	{
		return m_activeScriptCount;
	}

	public void incActiveScriptCount()
	{
		synchronized (m_syncActiveScriptCount)
		{
			m_activeScriptCount++;
		}

	}

	/**
	 * The view manager is told after the lock is released, so it must be set before any script
	 * finishes.
	 */
	public void decActiveScriptCount()
	{
		synchronized (m_syncActiveScriptCount)
		{
			m_activeScriptCount--;
		}
		m_viewManger.checkPageUsing(this);
	}

	public String getMasterPageName()
	{
		return m_masterPageName;
	}

	/**
	 * An empty name counts as none, and F_TMP follows the name: set when a master page name
	 * exists, cleared otherwise.
	 */
	public void setMasterPageName(String n)
	{
		if(n != null && n.length() == 0)
			n = null;
		setTmp(n != null);
		m_masterPageName = n;
	}

	public cPage getMasterPage()
	{
		return m_masterPage;
	}

	public synchronized void setMasterPage(cPage masterPage)
	{
		m_masterPage = masterPage;
	}

	public boolean isUnloaded()
	{
		return m_unloaded;
	}

	public void setUnloaded(boolean v)
	{
		m_unloaded = v;
	}
	
	/**
	 * Starts from this page's own files info with cached entries filtered out, then adds files
	 * used by every font set and skin of the style sheet; with no style sheet only the page's own
	 * files are returned.
	 */
	public cFilesInfo collectUsedFiles()
	{
		cFilesInfo fi = new cFilesInfo();
		
		fi.use(getFilesInfo());
		fi.filterCached();
		cStyleSheet ss = getStyleSheet();
		if(ss != null)
		{
			cFontPool fp = ss.getFontPool();
			int count = fp.fontsetCount();
			for(int i=0;i<count;i++)
			{
				cFilesInfoPacked fipFonts = fp.fontsetGet(i).getUsedFiles();
				if(fipFonts != null)
					fi.use(fipFonts, 32);
			}
			cSkins skins = ss.getSkins();
			count = skins.count();
			for(int i=0;i<count;i++)
			{
				cFilesInfo fiSkin = skins.get(i).getUsedFiles();
				if(fiSkin != null)
					fi.use(fiSkin);
			}
		}
		return fi;
	}

	/**
	 * Removing before adding keeps each script queued once and moves a repeated request to the
	 * end.
	 */
	public void queryDeactivateScript(cScript script)
	{
		synchronized (m_scriptsToDeactivate)
		{
			m_scriptsToDeactivate.removeElement(script);
			m_scriptsToDeactivate.addElement(script);
		}
	}
	
	/**
	 * The queue is copied and cleared under the lock, and the scripts are handled outside it. Only
	 * scripts whose deactivate time is set and more than 10000 ms in the past are deactivated; the
	 * others leave the queue without being requeued.
	 */
	public void processDeactivateScrupts()
	{
		Object[] scripts;
		synchronized (m_scriptsToDeactivate)
		{
			scripts = new Object[m_scriptsToDeactivate.size()];
			m_scriptsToDeactivate.copyInto(scripts);
			m_scriptsToDeactivate.removeAllElements();
		}
		for(int i=0;i<scripts.length;i++)
		{
			cScript script = (cScript)scripts[i];
			long deactivateTime = script.getDeactivateTime();
			if(deactivateTime != 0)
			{
				if(System.currentTimeMillis() - deactivateTime > 10*1000)
				{
					script.deactivate(null);
				}
			}
		}
		
	}

	public boolean hasSaveNameFlag()
	{
		return (m_flags & F_SAVE_NAME) != 0;
	}

	public String getPageSaveName()
	{
		return m_pageSaveName;
	}
	
	/**
	 * The F_SAVE_NAME flag follows the value, so save writes the name only when it is non-null.
	 */
	public void setPageSaveName(String pageSaveName)
	{
		m_pageSaveName = pageSaveName;
		if(pageSaveName != null)
			m_flags |= F_SAVE_NAME;
		else
			m_flags &= ~F_SAVE_NAME;
	}
			
	public boolean isServerCache()
	{
		return (m_flags & F_SERVER_CAHCE) != 0;
	}

	public void setServerCache(boolean enabled)
	{
		if(enabled)
			m_flags |= F_SERVER_CAHCE;
		else
			m_flags &= ~F_SERVER_CAHCE;
	}

	public long getHttpLastModified()
	{
		return m_httpLastModified;
	}
	
	public void setHttpLastModified(long httpLastModified)
	{
		m_httpLastModified = httpLastModified;
	}

	public int getHttpExpire()
	{
		return m_httpExpire;
	}
	
	public void setHttpExpire(int httpExpire)
	{
		m_httpExpire = httpExpire;
	}

	public long getHttpExpireCheck()
	{
		return m_httpExpireCheck;
	}
	
	public void setHttpExpireCheck(long httpExpireCheck)
	{
		m_httpExpireCheck = httpExpireCheck;
	}
}
