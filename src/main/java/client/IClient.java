/*
 * Client state that the platform and scripts query: key and pointer state, running and paused
 * flags, tick and timeout values, click-failure tracking, style sheets, app lookup, transport and
 * connection status, the file cache, the dsid and csid values, and the language key.
 * Implementations supply all of these behind one interface.
 */
package client;

import alroLia.common.objs.cApp;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.utils.ITransport;
import alroLia.common.utils.cFileCache;

public interface IClient
{
	void resetKeyStates();
	void pointerCancel();
	
	int getGameKeyFlags();
	int getGameKeyRepeat();

	int getPointerX();
	int getPointerY();

	int getPointerButton();

	boolean isRunning();
	boolean isPaused();
		
	void waitForTick();
	
	// Save style sheets
	void saveStyleSheet(cStyleSheet styleSheet);
	void saveStyleSheetConfig(cStyleSheet styleSheet);
	
	// Try get style sheet. Return null if style sheet is not loaded yet
	cStyleSheet peekStyleSheet(int width, int height);
	
	//	Update style sheets from server
	void queryStyleSheetFromServer(int width);
	
	IClientPlatform getPlatform();
	cEngine getEngine();

	cApp queryApp(String path);
	void removeApp(cApp app);
	
	String getIp();

	void closeTransport();
	
	ITransport getTransport();
	boolean hasConnection();
	
	int getTick();
	int getClickTimeout();
	int getHoldTimeout();
	int getPaintTimeout();
	
	void clickFail();	
	boolean updateClickFail();	
	boolean isClickFail();		
	
	long getHotKeyClickTime();
	
	long getDsid();
	long getCsid();
	
	void stopInput();
	
	boolean isPointerClickFail();
	
	//	Cached URLs
	cFileCache getFileCache();
	
	String getLang();
	void setLang(String langKey);	

	boolean isNeedRepaint();
}
