/*
 * Opens a raw Android resource for a relative file name, and returns null when it is not found or
 * on any error.
 */
package android.impl.poker_release3;

import client.IResources;

import java.io.InputStream;

class cResources implements IResources {

	cPlatform m_platform;
	
	public cResources(cPlatform platform) {
		m_platform = platform;
	}

	@Override
	public InputStream loadResourceFile(String relFileName) {				
		InputStream result = null;
		
		try {
			if (relFileName != null) {
				// "/cards.png" becomes "cards": the leading slash is stripped and everything from
				// the first dot on is cut off. An identifier of 0 means no such raw resource
				// exists.
				if (relFileName.startsWith("/"))
					relFileName = relFileName.substring(1);
				
				int ix = relFileName.indexOf(".");				
				String resName = (ix != -1) ? relFileName.substring(0, ix) : relFileName;
				int resId = m_platform.getCanvas().getResources().
					getIdentifier(resName, "raw", "android.impl.poker_release3");
				if (resId != 0)
					result = m_platform.getCanvas().getResources().openRawResource(resId);
			}
		} catch (Throwable err) {			
		}
		
		return result;
	}
	
}
