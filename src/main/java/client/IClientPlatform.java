/*
 * Services the client needs from the host platform: environment and version strings, SMS, screen
 * size, image creation, storage, resources, media players, file upload, vibration and sound
 * settings, device information, URL opening, sharing, text input, transport creation, contact data
 * and the clipboard.
 */
package client;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariants;
import alroLia.common.utils.IInputValue;
import alroLia.common.utils.ITransport;
import alroLia.common.utils.ITransportReceiver;

public interface IClientPlatform
{
	IClient getClient();
	
    //  Env
    String getAppProperty(String name);
    String getClientVersion();
    String getClientVersionMin();
    String getClientVersionLast();
    String getClientUrl();
    
    String getMMSC();
    String getSMSC();
    boolean sendSms(String phone, String text);
    
    //  Screen
    int getWidth();
    int getHeight();
    int getProgressH();	
    
    int getPointerButtonCount();	
    boolean isSupportedPointerMove();
    
    //  Objects
    IImage newImage(int width, int height);
    /**
     * The offset and length overload decodes a slice of the array, and the single-array overload
     * takes the whole array.
     */
    IImage createImage(byte[] imagesData, int offset, int length);
    IImage createImage(int rgb[], int width, int height);
    IImage createImage(byte[] imagesData);    
    
    void freeImage(IImage image);
    
    IStorage getStorage();
    
    //  Pointer events
    Object getPlayerClick();
    Object getSyncInvalidScreen();	

    //  key names
    String keyName(int keyCode);

    //  
    //  Program flow
    //
    void stop();
    
    void setAppName(String name);
    String getAppName();
    
    void setOrientationSensor();
    void setOrientationPortrait();
    void setOrientationLandscape();	
    
    //	Resources
    IResources getResources();
    
    //	Audio\Video
    void playerStop(Object player);
    void playerPlay(Object player);
    void playerClose(Object player);
    void playerClickSet(Object ref);
    /**
     * Player handles are typed Object, so their concrete type is left to the implementation; the
     * same handles go to playerPlay, playerStop and playerClose.
     */
    Object playerNew(byte[] toPlay, int type);
    
    //	Mediacamera
    byte[] uploadFile(String params, int width, int height, boolean cameraPreferable, int maxFileSize);
    /**
     * The constants below are all negative and distinct from each other.
     */
    int getUploadResultCode();	

    //  Graphics
    void onProgressChanged();
    void invalidateScreen(int x, int y, int w, int h);
    
    //  Info
	void show();
	
	//  Client info
	void setClientInfo(String version, String versionLast, String url, String useragent);	
	
	//	Vibrator
	boolean getVibra();	
	void setVibra(boolean isVibra);	
	void vibrate(int duration);
	
	//	Sound
	boolean getSound();
	void setSound(boolean isSound);
	
	//	Info
    String getIMEI();
    String getBluetoothAddress();
    String getLocale();
    String getInfo();
    String getSysProprty(String key);
    String getAppData();
    String getOsName();
    String getOsVersion();
    String getTimeZone();
    void invalidateScreen();
    boolean isInvalidScreen();
    
    //	Open URL
    void openUrl(String url);

    //	Share msg
    boolean shareMsg(cScriptContext context, String assign_var_name, String path, String msg, String imgPath);  
    
    void gc();
	
    //	Language
	String getRefKey();
	
	//  Transport
	ITransport queryTransport(ITransportReceiver trasportHandler);
	
	//	IInput
	void inputValue(IInputValue inputValue, String method, String message, int format, String color, String font, String sizes, String leftSoftKey, String rightSoftKey);
	boolean isInput();
	void cancelInput();
	void restoreInput();
	
	boolean isNeedRepaint();
	boolean isRunning();
	
    public static final int CLIENT_ID = -462954034;
    
    //	Variants
    cVariants getContactsInfo(String name);
    
    //	Upload result codes
    public static final int UPLOAD_CODE_CANCEL = -1;
    public static final int UPLOAD_CODE_UNSUPORTED = -2;
    public static final int UPLOAD_CODE_LOW_MEMORY = -3;
    public static final int UPLOAD_CODE_ERROR = -4;
    
    boolean hasAccessToContactInfo(String name);
    
    // Trying insert into clipboard string
    boolean insert(String buffer); 
}
