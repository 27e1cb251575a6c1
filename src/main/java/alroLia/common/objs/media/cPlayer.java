/*
 * Wraps a platform media player built from the bytes of one file kept in a cFileCache.
 * setFileCache registers the file with the cache once, keeps the cache's platform, and tries to
 * build the player at once. play builds the player on demand if that first attempt got no bytes,
 * and then starts it. close stops and closes the player, then releases the cache slot. play and
 * close use the cache and platform stored by setFileCache. Exceptions from the platform are
 * printed and swallowed, never passed to the caller.
 */
package alroLia.common.objs.media;

import client.IClientPlatform;

import alroLia.common.utils.Fn;
import alroLia.common.utils.cFileCache;

public class cPlayer {
	public Object m_player;
	
	private int m_fileId;
	private int m_fileVer;
	private boolean m_cache;
	
	private int m_fileIndex;
	private cFileCache m_fileCache;
	private IClientPlatform m_platform;

	//---------------------------------------------------------------------
	public cPlayer( int fileId, int fileVer, boolean cache ) {
		m_fileId = fileId;
		m_fileVer = fileVer;
		m_cache = cache;
		// -1 means no cache slot is registered yet; setFileCache replaces it and close sets it
		// back.
		m_fileIndex = -1;
	}
	
	//---------------------------------------------------------------------
	public int getFileId() { return m_fileId; }
	public int getFileVer() { return m_fileVer; }
	public boolean isCache() { return m_cache; }
	
	//---------------------------------------------------------------------
	public void setFileCache( cFileCache fileCache ) {
		// Only the first cache passed in is kept; any later call does nothing, so the file is
		// never registered twice.
		if ( m_fileCache == null ) {
			m_fileCache = fileCache;
			// The flags always include 0x80, and 32 is added when caching is requested: cache=true
			// gives 0xA0, cache=false gives 0x80.
			m_fileIndex = m_fileCache.register( m_fileId, m_fileVer, 0, 0,
				( m_cache ? 32 : 0 ) | 0x80 );
			m_platform = fileCache.getPlatform();
			
			if ( m_player == null ) {
				// If no bytes are available yet, m_player stays null and play tries again later.
				byte[] buf = Fn.getFileBytes( m_fileCache, m_fileIndex );
				
				if ( null != buf ) {
					try {
						m_player = m_fileCache.getPlatform().playerNew( buf, m_fileId );
					}
					catch ( Throwable e ) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	//---------------------------------------------------------------------
	public void play() {
		try {
			// Works on a local copy, so a close that runs meanwhile and clears m_player does not
			// make this call read null halfway.
			Object player = m_player;
			
			if ( player == null ) {
				byte[] buf = Fn.getFileBytes( m_fileCache, m_fileIndex );
				
				if ( null != buf ) {
					try {
						player = m_fileCache.getPlatform().playerNew( buf, m_fileId );
						m_player = player;
					}
					catch ( Throwable e ) {
						e.printStackTrace();
					}
				}
			}
				
			if ( player != null ) {
				try {
					m_platform.playerPlay( player );
				}
				catch ( Throwable e ) {
					e.printStackTrace();
				}
			}
		}
		catch ( Throwable e ) {
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------
	public void close() {
		Object player = m_player;
		// The field is cleared first, so a second close finds null and skips the stop, close and
		// unregister steps.
		m_player = null;
		
		if ( player != null ) {
			m_fileCache.unregister( m_fileIndex );
			m_fileIndex = -1;
			
			try {
				// Stop and close each have their own try, so a failure to stop still lets the
				// close run.
				m_platform.playerStop( player );
			}
			catch ( Throwable e ) {
				e.printStackTrace();
			}

			try {
				m_platform.playerClose( player );
			}
			catch ( Throwable e ) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return "cPlayer{" +
			"m_fileId=" + m_fileId +
			", m_fileVer=" + m_fileVer +
			", m_cache=" + m_cache +
			", m_fileIndex=" + m_fileIndex +
			'}';
	}
}
