/*
 * Activity that hosts the game. It creates the platform with the display size, shows the
 * platform's canvas full screen in landscape, and forwards lifecycle and configuration changes to
 * the app event handler. It also launches external activities to view a URL, pick a contact or
 * pick an image, and routes their results back to the platform's input handler or upload
 * callbacks.
 */
package android.impl.poker_release3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Contacts.Phones;
import android.provider.MediaStore.MediaColumns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class cLauncher extends Activity {
    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    public static final int PICK_CONTACT = 1;
    public static final int SELECT_IMAGE = 2;
	// this is how we start the application
	cPlatform m_platform;
	
	/**
	 * Cleared the first time onStart runs.
	 */
	boolean m_starting = true; 

	/** load application */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // The size is read before landscape is requested, so it may reflect the previous
	    // orientation. The canvas's paint later reconciles the real size.
	    Display dis = getWindowManager().getDefaultDisplay(); 
	    int w = dis.getWidth(); 
	    int h = dis.getHeight();
	    
	    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
               
		/* remove the status/title bar */
		makeFullScreen();

		// create the platform in order to start the application
		m_platform = new cPlatform(this, w, h);
		
		// show the screen, and receive from the platform a canvas object to draw on
		setContentView(m_platform.getCanvas());

		// let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/** the screen configuration changed */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        Display dis = getWindowManager().getDefaultDisplay(); 
	    int w = dis.getWidth(); 
	    int h = dis.getHeight();
    	
	    // Hands the new display size directly to the platform and the handler.
	    m_platform.setCanvasSize(w, h);
	        
	    m_platform.getAppEventHandler().onSizeChanged(w, h);
    }
	
    /** maximize the current application */
    private void makeFullScreen() {
        // requestWindowFeature must come before setContentView, which is why onCreate calls this
        // method before the canvas is set as content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);     
        // remove the title window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // request the progress feature
        requestWindowFeature(Window.FEATURE_PROGRESS);
    }

	/**
	 * Called when this activity is about to be destroyed by the system
	 */
	@Override
	protected void onDestroy() {
		// Stopping the platform first ends the loops that check isRunning. Removing the canvas
		// from its parent then triggers its detach, which ends the canvas thread.
		m_platform.stop();
		if (m_platform != null) {
			ViewGroup vg = (ViewGroup) (m_platform.getCanvas().getParent());
			vg.removeView(m_platform.getCanvas());
		}
		super.onDestroy();
	}

    @Override
    protected void onPause() {
    	// The handler is paused before the framework's own pause handling runs.
    	m_platform.getAppEventHandler().onPause();
    	super.onPause();
    }

    @Override
    protected void onResume() {
		m_platform.getAppEventHandler().onResume();
    	super.onResume();
    }

    @Override
    protected void onStart() {
    	m_starting = false;
    	m_platform.getAppEventHandler().onStart();
    	super.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    /*
     * Finish the activity and kill the process
     */
    public void exit() {
    	finish();
    	// Killing the process ends every remaining thread, including the socket threads.
    	Process.killProcess(Process.myPid());
    }

	public void platformRequest(String url) {
		  // ACTION_VIEW lets the system choose an app that can open the URL.
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.setData(Uri.parse(url));
		  
		  startActivity(intent);
	}

    public void openContacts(View view) {
        try {
            // If no contact picker can be started, the error is printed and ignored.
            startActivityForResult(new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people")), PICK_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // A returned contact passes its phone number, or "" if it is null, with flag false. A null
        // result passes the platform's stored m_Value back with flag true. An empty cursor
        // produces no callback.
        if (reqCode == PICK_CONTACT) {
            if(data != null) {
                   Uri contactData = data.getData();
                   Cursor c =  managedQuery(contactData, null, null, null, null);
                   if (c.moveToFirst()) {
                     int numberIndex = c.getColumnIndexOrThrow(Phones.NUMBER);
                     String number = c.getString(numberIndex);

                     if (number == null)
                        number = "";
                     m_platform.m_InputHandler.onInput(number, false);
                   }
            } else {
                m_platform.m_InputHandler.onInput(m_platform.m_Value, true);
            }
        } else
        	if (reqCode == SELECT_IMAGE) {
        		if (resultCode ==  RESULT_OK) {
        			try {
        	            // Takes the file path from the DATA column of the first row. Any failure
        	            // reports an upload error, and a result other than OK reports a cancel.
        	            Uri selectedImage = data.getData();

        	            String[] projection = { MediaColumns.DATA };
        	            Cursor cursor = getContentResolver().query(selectedImage, projection, null, null,
        	                    null);
        	            cursor.moveToFirst();

        	            int columnIndex = cursor.getColumnIndex(projection[0]);
        	            String filePath = cursor.getString(columnIndex);
        	            cursor.close();

        	            m_platform.uploadFileSelected(filePath);
        			} catch (Throwable e) {
        				m_platform.uploadFileError();
        			}
        		} else {
        			m_platform.uploadFileCancel();
        		}
            } else
                super.onActivityResult(reqCode, resultCode, data);
    }

    public void setOrientationLandscape() {
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setOrientationPortrait() {
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setOrientationSensor() {
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

}
