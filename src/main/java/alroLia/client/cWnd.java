/*
 * Extends the buffered window with a file cache reference, set at construction, and a fixed scroll
 * speed constant.
 */
package alroLia.client;

import client.IClientPlatform;

import alroLia.common.utils.cFileCache;

public class cWnd extends cBufferedWnd
{
	final int SCROLL_SPEED				= 75;
	
	cFileCache m_fileCache;
	
	public cWnd(IClientPlatform platform, cFileCache fileCache, int bufW, int bufH)
	{
		super(platform, bufW, bufH);
		m_fileCache = fileCache;
	}
}
