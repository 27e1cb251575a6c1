package android.impl.poker_release3;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import client.IClentEventHandler;
import client.IClient;
import client.IClientPlatform;
import client.IImage;
import client.IResources;
import client.IStorage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.Vector;

import alroLia.client.cClient;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.utils.IInputValue;
import alroLia.common.utils.ITransport;
import alroLia.common.utils.ITransportReceiver;
import alroLia.common.utils.IView;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;

//------------------------------------------------------------------------------
public class cPlatform implements IClientPlatform {


	static public final boolean LIMIT_VERSION = true;
	static public final boolean CLIENT_SIDE = true;

	// URL-адрес на обновление клиента
	private String m_clientUrl; 
	// Текущая версия клиента, поставленная пользователем
	private String m_clientVersion;  
	// Последняя версия клиента, размещенная на сайте
	private String m_clientVersionLast;
	// Минимально допустимая версия клиента, ниже которой вход запрещен
	private String m_clientVersionMin;

	private final Vector m_connections = new Vector();

	private boolean m_invalidScreen;
	private int m_invalidX1;
	private int m_invalidY1;
	private int m_invalidX2;
	private int m_invalidY2;

	private final Object m_syncInvalidScreen = new Object();

	private cLauncher m_launcher;
	private cResources m_resources;
	private cStorage m_storage;
	private cClient m_client;
	private int canvasWidth;
	private int canvasHeight;

	private AppProperties m_properties;
	private cCanvas m_canvas;
	private boolean m_running;

	public AppProperties getProperties() {
		return m_properties;
	}

	public cCanvas getCanvas(){
		return m_canvas;
	}

	public boolean isRunning() {
		return m_running;
	}

	/**
	 * Shutdown order: the client is told first, then every open connection is terminated, then the
	 * launcher exits.
	 */
	public void stop() {
		TRACE.trace("platform.stop(): running="+m_running);
		m_running = false;
		U.showMemInfo();
		getAppEventHandler().onStop();

		// Each connection is taken off the list under the lock but terminated after the lock is
		// released, so the lock is not held during terminate().
		while(m_connections.size() > 0){
			cSocketCon con = null;
			synchronized(m_connections){
				con = (cSocketCon)m_connections.lastElement();
				m_connections.removeElementAt(m_connections.size() - 1);
			}
			if(con!=null){
				con.terminate();
			}
		}	
		U.showMemInfo();
		_terminate();
	}

	public cLauncher getLauncher() {
		return m_launcher;
	}

	/**
	 * Order matters: m_properties must exist before getAppProperty, m_storage before loadSettings,
	 * and the canvas before m_client.init(). The sound and vibration defaults come from field
	 * initializers, which run before this body.
	 */
	public cPlatform(cLauncher argLauncher, int screanWidth, int screanHeight) {
		canvasWidth = screanWidth;
		canvasHeight = screanHeight;
		m_properties = new AppProperties(argLauncher);
		m_running = true;
		m_launcher = argLauncher;

		m_storage = new cStorage(argLauncher);
		m_resources = new cResources(this);
		m_client = new cClient(this);
		String appversion = getAppProperty("MIDlet-Version");

		// getAppProperty returns an empty string rather than null, so a missing version falls back
		// to "0.1" and is used as the current, last and minimum version.
		if(appversion==null || appversion.length()==0){
			appversion = "0.1";
		}
		setClientInfo("",appversion,appversion,appversion);
		m_appData = getAppProperty("App-Data");
		m_refKey = getAppProperty("Ref-Key");

		loadSettings();

		m_canvas = new cCanvas(this);
		m_canvas.show();

		// An absent or non-numeric level fails to parse and leaves the debug level unchanged.
		try{
			TRACE._debugLevel = Integer.parseInt(getAppProperty("q-debug-level"));}
		catch (Throwable e) {}

		m_client.init();
	}

	public IResources getResources() {
		return m_resources;
	}

	public IView getView() {
		return m_client.getView();
	}

	public IClentEventHandler getAppEventHandler() {
		return m_client;
	}

	public void setCanvasSize(int width,int height){
		canvasWidth = width;
		canvasHeight = height;
	}

	public int getWidth() {
		return canvasWidth;
	}

	public int getHeight() {
		return canvasHeight;
	}

	public IStorage getStorage() {
		return m_storage;
	}

	/**
	 * An empty or blank Server property falls back to the built-in address. The connection is
	 * registered so stop() can terminate it, and closeConnection() removes it.
	 */
	public ITransport queryTransport(ITransportReceiver receiver) {
		String serv = getAppProperty("Server");
		if(serv!=null){
			serv = serv.trim();
		}
		if(serv==null || serv.length()==0){
			serv = "socket://203.0.113.10:9101";
		}

		cSocketCon con = new cSocketCon(this, serv, receiver);
		synchronized(m_connections){
			m_connections.addElement(con);
		}
		return con;
	}

	/**
	 * Returns null if the image cannot be created.
	 */
	public IImage newImage(int w,int h) {
		IImage image = null;
		try
		{
			image = new cImage(this,w,h);
		}catch(Exception e){
			e.printStackTrace();
		}
		return image;
	}

	public void freeImage(IImage img) {
	}

	public IImage createImage(int[] rgb, int width, int height) {
		return new cImage(this, rgb, width, height);
	}

	public IImage createImage(int width, int height) {
		return new cImage(this, width, height);
	}


	public IImage createImage(byte[] imageData) {
		return new cImage(this, imageData);
	}

	public IImage createImage(byte[] imageData, int imageOffset, int imageLength) {
		return new cImage(this, imageData, imageOffset, imageLength);
	}


	public void gc() {
		Runtime.getRuntime().gc();
	}

	/**
	 * Formats the code in brackets, e.g. key 65 gives "[65]".
	 */
	public String keyName(int key) {
		String b = "";
		try {
			b = "[" + key + "]";
		}
		catch (Throwable e) {
		}
		return b;
	}

	protected void _terminate() {
		m_launcher.exit();
	}

	public String getOsName() {
		return "Android Sdk "+android.os.Build.VERSION.SDK;
	}

	public String getOsVersion() {
		return ""+android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Never returns null; missing properties come back as "".
	 */
	public String getAppProperty(String argKey) {
		String b = m_properties.getAppProperty(argKey);
		if (b == null) {
			b = "";
		}
		return b;
	}

	public String getSysProprty(String key) {
		String r = System.getProperty(key);
		if (r == null) {
			r = "";
		}
		return r;
	}

	public String getInfo() {
		return android.os.Build.MODEL;
	}

	public String getBluetoothAddress() {
		return null;
	}

	public String getSMSC() {
		return null;
	}

	public String getMMSC() {
		return null;
	}

	/**
	 * String concatenation turns a null device id into the text "null".
	 */
	public String getIMEI() {
		return ""+((android.telephony.TelephonyManager)m_launcher.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public cVariant preprocessString(cVariant argValue) {
		return argValue;
	}

	public boolean isSupportedPointerMove() {
		return false;
	}

	public int getPointerButtonCount() {
		return 1;
	}

	public String getClientVersion() {
		return m_clientVersion;
	}

	public String getClientVersionLast() {
		return m_clientVersionLast;
	}

	public String getClientVersionMin() {
		return m_clientVersionMin;
	}

	public String getClientUrl() {
		return m_clientUrl;
	}

	public void setClientInfo(String url, String versionCurr, String versionLast, String versionMin) {
		m_clientVersion = versionCurr;
		m_clientVersionLast = versionLast;
		m_clientVersionMin = versionMin;
		m_clientUrl = url;
	}

	public String m_appName;
	public String getAppName() {
		return m_appName;
	}

	public void setAppName(String m_appName) {
		this.m_appName = m_appName;
	}

	public String m_appData;
	public String getAppData() {
		return m_appData;
	}

	public String m_refKey;
	public String getRefKey() {
		return m_refKey;
	}

	public Object getSyncInvalidScreen() {
		return m_syncInvalidScreen;
	}

	public void closeConnection(cSocketCon con) {
		synchronized(m_connections){
			m_connections.removeElement(con);
		}
	}

	public void openUrl(String a) {
		try{
			m_launcher.platformRequest(a);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void openUrlEx(String a) throws Throwable {
		m_launcher.platformRequest(a);
	}

	public boolean sendSms(String a,String b) {
		try {
			android.telephony.gsm.SmsManager.getDefault().sendTextMessage(a, null,b, null, null);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static final int PICK_CONTACT = 1;

	public String m_Value;
	public String m_CaptionName;
	public EditText m_editValue;
	public String m_ValueType;
	public String m_CaptionInfo;
	public String m_CaptionOk;
	public String m_CaptionCancel;
	public String m_CaptionMenu;
	public int m_ValueMaxSize = -1;
	public IInputValue m_InputHandler;

	/**
	 * For "phone" the contact picker is opened instead of the dialog, and the result arrives
	 * through the activity result with PICK_CONTACT. If the picker cannot start, the text dialog
	 * is shown instead. m_editCursPos of -1 means there is no saved cursor position.
	 */
	public void inputValue(IInputValue module,
			String value,
			String valuetype,
			int valuemaxsize,
			String captionname,
			String captioninfo,
			String captionok,
			String captioncancel,
			String captionmenu) {         

		m_input = true;
		m_InputHandler = module;
		m_Value = value;
		m_ValueType = valuetype;
		m_ValueMaxSize = valuemaxsize;
		m_CaptionName = captionname;
		m_CaptionInfo = captioninfo;
		m_CaptionOk = captionok;
		m_CaptionCancel = captioncancel;
		m_CaptionMenu = captionmenu;
		m_editCursPos = -1;

		if (m_ValueType != null && m_ValueType.equals("phone")) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.Contacts.Phones.CONTENT_URI);
				m_launcher.startActivityForResult(intent, PICK_CONTACT);                            
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showInputName();

		return;
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this object. showInputName() posts here so the dialog is always built on that thread.
	 */
	Handler messHandler = new Handler() {
		public void handleMessage(Message msg) {
			_showInputName(); 

			super.handleMessage(msg);
		}
	};

	public void showInputName(){

		Message message=new Message(); 		 

		messHandler.sendMessage(message); 

		return;

	}

	private int m_onLayoutCounter;
	private AlertDialog m_dialog;

	/**
	 * Every way out reports the text exactly once: cancel (back, touch outside, onCanvasLayout)
	 * reports canceled=true, while OK, Enter and Done dismiss and report canceled=false. dismiss()
	 * does not fire the cancel listener.
	 */
	public void _showInputName(){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_launcher);
		LayoutInflater inflater = (LayoutInflater)m_launcher.getSystemService(m_launcher.LAYOUT_INFLATER_SERVICE);            
		View layout = inflater.inflate(
				R.layout.inputform,                        
				(ViewGroup) m_canvas.findViewById(R.id.layout_root)
				);

		TextView txtCaption=(TextView) layout.findViewById(R.id.textCaption);				
		txtCaption.setText(m_CaptionName);

		m_editValue = (EditText)layout.findViewById(R.id.inputText);
		if (m_Value!=null) m_editValue.setText(m_Value);
		if (m_editCursPos!=-1) m_editValue.setSelection(m_editCursPos);

		if (m_ValueType.equals("numeric")) m_editValue.setInputType(2);
		else if (m_ValueType.equals("phone")) m_editValue.setInputType(3);
		else if (m_ValueType.equals("readonly")) { m_editValue.setEnabled(false);
		m_editValue.setFocusable(false);
		}
		else if (m_ValueType.equals("password")) m_editValue.setInputType(0x81);
		else if (m_ValueType.equals("email")) m_editValue.setInputType(0x21);
		else if (m_ValueType.equals("url") || m_ValueType.equals("hyperlink")) m_editValue.setInputType(0x11);

		// Only a positive size installs a length filter; insert() treats only -1 as unlimited.
		if (m_ValueMaxSize>0) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(m_ValueMaxSize);
			m_editValue.setFilters(FilterArray);
		}               

		final AlertDialog dialog = builder.create();

		dialog.setView(layout);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface d) {
				m_dialog = null;
				InputMethodManager imm = (InputMethodManager)m_launcher.getSystemService(m_launcher.INPUT_METHOD_SERVICE);					
				imm.showSoftInput(m_editValue, InputMethodManager.SHOW_IMPLICIT);
				imm.hideSoftInputFromWindow(m_editValue.getWindowToken(), 0);
				String val = m_editValue.getText().toString();

				m_InputHandler.onInput(val, true);                 
			} });

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(55);
		dialog.getWindow().setLayout(-1, -2);

		m_editValue.setOnEditorActionListener(new EditText.OnEditorActionListener() { 
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {                           
				if(event != null){
					switch(event.getKeyCode()){                            
					case KeyEvent.KEYCODE_ENTER: {
						String val = m_editValue.getText().toString();

						InputMethodManager imm = (InputMethodManager)m_launcher.getSystemService(m_launcher.INPUT_METHOD_SERVICE);					
						imm.hideSoftInputFromWindow(m_editValue.getWindowToken(), 0);


						dialog.dismiss();
						m_InputHandler.onInput(val, false);

						return true;
					}

					case KeyEvent.KEYCODE_BACK: {
						dialog.cancel();
						return true;
					}                              
					}
				}
				else if(actionId == EditorInfo.IME_ACTION_DONE)	{
					String val = m_editValue.getText().toString();

					InputMethodManager imm = (InputMethodManager)m_launcher.getSystemService(m_launcher.INPUT_METHOD_SERVICE);					
					imm.hideSoftInputFromWindow(m_editValue.getWindowToken(), 0);

					dialog.dismiss();
					m_InputHandler.onInput(val, false);
				}


				return false;
			} });


		Button button_ok = (Button)layout.findViewById(R.id.ok);
		button_ok.setText(m_CaptionOk);
		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {                     
				String val = m_editValue.getText().toString();

				InputMethodManager imm = (InputMethodManager)m_launcher.getSystemService(m_launcher.INPUT_METHOD_SERVICE);					
				imm.hideSoftInputFromWindow(m_editValue.getWindowToken(), 0);
				dialog.dismiss();

				m_InputHandler.onInput(val, false);
			} });

		m_editValue.setSelection(m_editValue.getText().length());


		dialog.show();

		// Runs off the UI thread: it waits 200 ms, forces the soft keyboard, then publishes the
		// dialog to onCanvasLayout() with a count of two.
		TimerTask task = new TimerTask() {
			public void run() {                      
				try { Thread.sleep(200);} catch(InterruptedException ie) { ie.printStackTrace(); }
				InputMethodManager imm = (InputMethodManager)m_launcher.getSystemService(m_launcher.INPUT_METHOD_SERVICE);					   
				imm.showSoftInput(m_editValue, InputMethodManager.SHOW_FORCED);					

				m_dialog = dialog;
				m_onLayoutCounter = 2;
			}
		};

		new Thread(task).start();

		return;
	}


	/**
	 * After the dialog is published, the first canvas layout is let through and the second cancels
	 * the dialog, which reports the current text as canceled.
	 */
	public void onCanvasLayout() {
		if(isInput()) {
			AlertDialog dialog = m_dialog;
			if(dialog != null && --m_onLayoutCounter == 0) {
				m_dialog = null;
				dialog.cancel();
			}
		}
	}

	/**
	 * Uses dismiss(), not cancel(), so the input handler gets no callback.
	 */
	public void show() {
		AlertDialog dialog = m_dialog;
		if(dialog != null) {
			m_dialog = null;
			dialog.dismiss();
		}
	}

	/**
	 * Keeps the text typed so far so the rebuilt dialog starts with it.
	 */
	public void restoreInput() {
		System.out.println("restoreInput");
		if (m_editValue!=null) m_Value = m_editValue.getText().toString();
		showInputName();
		return;
	}

	/**
	 * Rejects an insert that would exceed the limit, e.g. max 10, text of 8 and "abc" gives 11 and
	 * is refused. The cursor is remembered either way.
	 */
	public boolean insert(String s) {                   
		int x = m_editValue.getSelectionStart();
		String text = m_editValue.getText().toString();

		if(m_ValueMaxSize != -1 && (text.length() + s.length()) > m_ValueMaxSize) {
			m_editCursPos = x;
			return false;
		}
		else {
			m_editValue.getText().insert(x, s);
			int pos = x + s.length();
			m_editCursPos = pos; 

			return true;
		}
	}


	private boolean m_input = false;
	private int m_editCursPos = -1;

	public boolean isInput() {
		return m_input;
	}

	public void cancelInput() {
		m_input = false;
	}

	/**
	 * Returns null when there are no contacts at all. Results are flat pairs: name, then phone or
	 * email, one pair per number or address. Any other arg yields an empty, non-null list.
	 */
	public cVariants getContactsInfo(String arg) {                   
		cVariants cVariants = null;
		ContentResolver cr = m_launcher.getContentResolver();
		Cursor cur = cr.query(Contacts.People.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {
			cVariants = new cVariants();

			while (cur.moveToNext()) 
			{
				String id = cur.getString(cur.getColumnIndex(Contacts.People._ID));
				String name = cur.getString(cur.getColumnIndex(Contacts.People.DISPLAY_NAME));

				String primaryPhone = cur.getString(cur.getColumnIndex(Contacts.People.PRIMARY_PHONE_ID));

				if (arg.equals("phone")) 
				{	                           
					Cursor pCur = cr.query(Contacts.Phones.CONTENT_URI,null, Contacts.Phones.PERSON_ID +  " = ?", new String[]{id}, null);	                                                    

					while (pCur.moveToNext()) 
					{
						String phoneNo = pCur.getString(pCur.getColumnIndex(Contacts.Phones.NUMBER));                                                                                   

						cVariants.appendValue(name);
						cVariants.appendValue(phoneNo);
					}                                              
					pCur.close();                                    
				}
				else if (arg.equals("email") )
				{
					Cursor emailCur = cr.query(
							Contacts.ContactMethods.CONTENT_EMAIL_URI, 	                                   		                                        
							null,
							Contacts.ContactMethods.PERSON_ID + " = ?",
							new String[]{id}, null);
					while (emailCur.moveToNext()) {                                                                                

						String email = emailCur.getString(emailCur.getColumnIndex(Contacts.ContactMethods.DATA));


						cVariants.appendValue(name);
						cVariants.appendValue(email);
					}
					emailCur.close();	                                    
				}
			}                           
		}
		cur.close();

		return cVariants;        	
	}

	public boolean hasAccessToContactInfo(String fieldName) {        	
		return true;
	}

	/**
	 * Gives e.g. "en-US"; a locale with no country gives "en-".
	 */
	public String getLocale() {
		Locale locale = Locale.getDefault();
		return locale != null ? locale.getLanguage() + "-" + locale.getCountry() : null;
	}

	/**
	 * Raw offset in milliseconds, without daylight saving, e.g. UTC+3 gives "10800000".
	 */
	public String getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		return tz != null ? "" + tz.getRawOffset() : null;
	}

	public void onProgressChanged() {
		m_client.onLoadingBytes();
	}

	public IClient getClient() {
		return m_client;
	}

	public boolean isInvalidScreen() {
		return m_invalidScreen;
	}

	/**
	 * Leaves an inverted rectangle (x1 = width, x2 = 0) so the next invalidateScreen() takes its
	 * rectangle as is. With width 480, invalidating (10,20,100,200) gives x1 = min(10,480) = 10
	 * and x2 = max(100,0) = 100.
	 */
	public void validateScreen() {
		synchronized(m_syncInvalidScreen) {
			m_invalidScreen = false;
			m_invalidX1 = canvasWidth;
			m_invalidY1 = canvasHeight;
			m_invalidX2 = 0;
			m_invalidY2 = 0;
		}
	}

	public void invalidateScreen() {
		invalidateScreen(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Grows the dirty area to the bounding box of all rectangles since the last validateScreen(),
	 * e.g. (0,0,10,10) plus (50,50,60,60) gives (0,0,60,60).
	 */
	public void invalidateScreen(int x1, int y1, int x2, int y2) {
		synchronized(m_syncInvalidScreen) {
			m_invalidScreen = true;
			m_invalidX1 = Math.min(x1, m_invalidX1);
			m_invalidY1 = Math.min(y1, m_invalidY1);
			m_invalidX2 = Math.max(x2, m_invalidX2);;
			m_invalidY2 = Math.max(y2, m_invalidY2);;
		}
	}

	/**
	 * These getters do not lock; to read all four from one state, synchronize on
	 * getSyncInvalidScreen().
	 */
	public int getInvalidX1() {
		return m_invalidX1;
	}

	public int getInvalidY1() {
		return m_invalidY1;
	}

	public int getInvalidX2() {
		return m_invalidX2;
	}

	public int getInvalidY2() {
		return m_invalidY2;
	}

	public boolean isNeedRepaint() {
		return m_client.isNeedRepaint() || isInvalidScreen();
	}

	public int getProgressH() {
		return 0;
	}

	/**
	 * A leading 0x49 is taken as an ID3 tag and the data as MP3, otherwise WAV. Empty data or any
	 * write or prepare failure returns null.
	 */
	public Object playerNew(byte[] audio, int audio_id) {
		MediaPlayer player = null;
		try {
			boolean isMp3 = audio[0] == 0x49; // I (ID3 version)

			File tmpSound = File.createTempFile(""+audio_id+"_", isMp3 ? "mp3" : "wav");
			tmpSound.deleteOnExit();

			FileOutputStream out = new FileOutputStream(tmpSound);
			out.write(audio);
			out.close();
			FileInputStream fis = new FileInputStream(tmpSound);

			player = new MediaPlayer();
			player.setDataSource(fis.getFD());
			player.prepare();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return player;
	}


	private MediaPlayer m_playerClick;
	private int m_playerId = 1;

	/**
	 * Does nothing while sound is off; each call restarts from the beginning.
	 */
	public void playerPlay(Object arg) {
		if(arg != null && m_sound) {
			try {
				MediaPlayer mp = (MediaPlayer)arg;
				mp.seekTo(0);
				mp.start();
			}
			catch (Throwable e) {
			}
		}
	}

	/**
	 * Releases the player, so the same object cannot be played again afterwards.
	 */
	public void playerStop(Object arg) {
		if(arg != null) {
			try {
				MediaPlayer mp = (MediaPlayer)arg;
				mp.release();
			}
			catch (Throwable e) {
			}
		}
	}

	/**
	 * Drops the click player reference first so getPlayerClick() never returns a released player.
	 */
	public void playerClose(Object arg) {
		if(arg != null) {
			MediaPlayer mp = (MediaPlayer)arg;
			if(mp == m_playerClick) {
				playerClickSet(null);
			}
			mp.release();
		}
	}

	/**
	 * Asks the launcher only when the canvas is not already in the requested shape.
	 */
	public void setOrientationLandscape() {
		if(canvasWidth < canvasHeight) {
			m_launcher.setOrientationLandscape();
		}
	}

	public void setOrientationPortrait() {
		if(canvasWidth > canvasHeight) {
			m_launcher.setOrientationPortrait();
		}
	}

	public void setOrientationSensor() {
		m_launcher.setOrientationSensor();
	}

	public String getInputType() {
		return m_ValueType;
	}

	public void onInput(String value, boolean canceled) {
		m_input = false;
		m_InputHandler.onInput(value, canceled);
	}

	/**
	 * Duration in milliseconds; ignored while vibration is off.
	 */
	public void vibrate(int value) {
		if(m_vibra) {
			Vibrator v = (Vibrator)m_launcher.getSystemService(m_launcher.VIBRATOR_SERVICE);
			v.vibrate(value);
		}
	}

	public Object getPlayerClick(){
		return m_playerClick;
	}

	public void playerClickSet(Object arg) {
		m_playerClick = (MediaPlayer)arg;
	}

	public boolean shareMsg(cScriptContext context, String name, String subject, String body, String mime){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(mime); 
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		m_launcher.startActivity(Intent.createChooser(sharingIntent, name));

		return true;
	}

	private int m_uploadWidthMax;
	private int m_uploadHeightMax;
	private boolean m_uploadCrop;
	private int m_uploadQuality;
	private int m_uploadFileErrCode;
	private byte[] m_uploadFile;
	private final Object m_syncUpload = new Object();

	/**
	 * Blocks the caller until uploadFileSelected, uploadFileCancel or uploadFileError calls
	 * uploadEndNotify(). The result code is the byte length on success, -1 on cancel, -3 on a read
	 * failure and -4 on any other error.
	 */
	public byte[] uploadFile(String fileType, int resultWidth, int resultHeight, boolean crop, int quality){
		m_uploadFileErrCode = -4;
		m_uploadFile = null;
		m_uploadWidthMax = resultWidth;
		m_uploadHeightMax = resultHeight;
		m_uploadCrop = crop;
		m_uploadQuality = quality;

		Intent intPhoto = new Intent(Intent.ACTION_PICK);
		intPhoto.setType("image/*");
		m_launcher.startActivityForResult(intPhoto, 2);

		try {
			synchronized(m_syncUpload) {
				m_syncUpload.wait();
			}
		}
		catch (InterruptedException ex) {
		}

		return m_uploadFile;
	}

	public int getUploadResultCode() {
		return m_uploadFileErrCode;
	}

	public void uploadEndNotify(){
		synchronized(m_syncUpload){
			m_syncUpload.notifyAll();
		}
	}

	/**
	 * A limit of 0 means no limit on that side. Images within the limits are returned as their
	 * original file bytes.
	 */
	public void uploadFileSelected(String filePath){
		try
		{
			File f = new File(filePath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// First decode reads only the bounds, without loading pixels.
			o.inJustDecodeBounds = true;
			FileInputStream fs = new FileInputStream(f);
			BitmapFactory.decodeStream(fs, null, o);

			int w = o.outWidth;
			int h = o.outHeight;

			if( (w>m_uploadWidthMax && m_uploadWidthMax!=0) ||
					(h>m_uploadHeightMax && m_uploadHeightMax!=0))
			{
				int scaleW = 1;
				int scaleH = 1;
				double wr = 1.0;
				double hr = 1.0;

				if(m_uploadWidthMax>0 && w>m_uploadWidthMax){
					scaleW = w/m_uploadWidthMax;
				}
				if(m_uploadHeightMax>0 && h>m_uploadHeightMax){
					scaleH = h/m_uploadHeightMax;
				}

				// Integer subsampling, e.g. 2000x1000 with limits 500x500 gives scaleW 4 and
				// scaleH 2. Crop takes 2, keeping both sides at least at the limits; fit takes 4.
				// The decoder may round this down to a power of two.
				int scale = 1;
				if(m_uploadCrop){
					scale = Math.min(scaleW, scaleH);
				}
				else {
					scale = Math.max(scaleW, scaleH);
				}

				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				fs = new FileInputStream(f);
				Bitmap bmFile = BitmapFactory.decodeStream(fs, null, o);

				int bmWidth = bmFile.getWidth();
				int bmHeight = bmFile.getHeight();

				// Exact scaling of what subsampling left, e.g. fit turns 1000x500 into 500x250
				// with ratio 2. For crop the smaller ratio is used, so one side matches its limit
				// and the other may stay larger.
				if( (bmWidth>m_uploadWidthMax && m_uploadWidthMax!=0) ||
						(bmHeight>m_uploadHeightMax && m_uploadHeightMax!=0))
				{
					if(m_uploadWidthMax>0 && bmWidth>m_uploadWidthMax){
						wr = bmWidth*1.0/m_uploadWidthMax;
					}
					if(m_uploadHeightMax>0 && bmHeight>m_uploadHeightMax){
						hr = bmHeight*1.0/m_uploadHeightMax;
					}
					double ratio = 1.0;
					if(m_uploadCrop){
						ratio = Math.min(wr, hr);
					}
					else {
						ratio = Math.max(wr, hr);
					}

					bmWidth = (int)(bmWidth/ratio);
					bmHeight = (int)(bmHeight/ratio);
					bmFile = Bitmap.createScaledBitmap(bmFile, bmWidth, bmHeight, true);
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// PNG ignores the quality value; only JPEG uses it.
				if(filePath.endsWith(".png") || filePath.endsWith(".gif")){
					bmFile.compress(Bitmap.CompressFormat.PNG, m_uploadQuality, baos);
				}
				else {
					bmFile.compress(Bitmap.CompressFormat.JPEG, m_uploadQuality, baos);
				}

				byte[] imageBytes = baos.toByteArray();

				m_uploadFileErrCode = imageBytes.length;
				m_uploadFile = imageBytes;
			}
			else {
				fs = new FileInputStream(f);
				try {
					int len = (int)f.length();
					byte[] arr = new byte[len];
					new DataInputStream(fs).readFully(arr);
					m_uploadFileErrCode = arr.length;
					m_uploadFile = arr;
				}
				catch (Throwable e) {
					e.printStackTrace();
					m_uploadFileErrCode = -3;
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			m_uploadFileErrCode = -4;
		}

		// Always reached, so the waiting uploadFile() call wakes even after an error.
		uploadEndNotify();
	}

	public void uploadFileCancel(){
		m_uploadFileErrCode = -1;
		m_uploadFile = null;
		uploadEndNotify();
	}

	public void uploadFileError(){
		m_uploadFileErrCode = -4;
		m_uploadFile = null;
		uploadEndNotify();
	}

	public boolean getVibra(){
		return m_vibra;
	}

	public void setVibra(boolean value) {
		m_vibra = value;
		saveSettings();
	}

	public boolean getSound(){
		return  m_sound;
	}

	public void setSound(boolean value){
		m_sound = value;
		saveSettings();
	}

	private boolean m_sound = true;
	private boolean m_vibra = true;

	/**
	 * Stored as two bytes, sound then vibration; missing or shorter data keeps both defaults on.
	 */
	private void loadSettings(){
		byte[] arr = getStorage().load("gen_settings");

		if(arr!=null && arr.length>=2){
			m_sound = arr[0]!=0;
			m_vibra = arr[1]!=0;
		}
	}

	/**
	 * Byte layout must match loadSettings().
	 */
	private void saveSettings() {
		byte[] arr = new byte[2];
		arr[0] = (byte)((m_sound)?1:0);
		arr[1] = (byte)((m_vibra)?1:0);

		getStorage().save("gen_settings", arr);
	}
}
//------------------------------------------------------------------------------
