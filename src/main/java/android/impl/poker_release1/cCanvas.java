/*
 * Acts as the Android view through which the client draws and receives input. When the view is
 * attached, a worker thread repeats onUpdate, postInvalidate and a 20 ms sleep while the platform
 * runs. The resulting onDraw calls paint, which raises any size change, hands the canvas to
 * cGraphics and calls onRender. Key, touch and trackball callbacks become the client handler's key
 * and pointer calls, with trackball moves deferred to the next frame.
 */
package android.impl.poker_release1;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import client.IClentEventHandler;
import client.IClient;

import alroLia.common.utils.TRACE;

public class cCanvas extends View implements Runnable{

	public cCanvas(cPlatform platform) {
		super(platform.getLauncher());
		m_platform = platform;
		m_events = m_platform.getAppEventHandler();
		m_graphics = new cGraphics(m_platform);
		m_client = m_platform.getClient();
		
		setKeepScreenOn(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
	}

	private static final int TRACKBALL_EVENT_NONE 	= -1;
	private static final int TRACKBALL_EVENT_LEFT 	= 0;
	private static final int TRACKBALL_EVENT_RIGHT 	= 1;
	private static final int TRACKBALL_EVENT_UP 	= 2;
	private static final int TRACKBALL_EVENT_DOWN 	= 3;	
	
	cPlatform 					m_platform;
	IClentEventHandler			m_events;
	cGraphics					m_graphics;
	private boolean				m_visible;
	/**
	 * Set on attach and cleared on detach, so a repeated attach without a detach starts no second
	 * update thread.
	 */
	private boolean 			isActive = false;
	private volatile Thread		m_updateThread;
	/**
	 * Pending trackball direction from onTrackballEvent, or TRACKBALL_EVENT_NONE. Paint presses
	 * and releases it, then clears it.
	 */
	private int 				trackballEvent = TRACKBALL_EVENT_NONE;
	IClient						m_client;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!isActive) {
			isActive = true;
			// The thread is stored before it starts because run compares itself against
			// m_updateThread and would otherwise exit at once.
			m_updateThread = new Thread(this);
			m_updateThread.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isActive = false;
		m_updateThread = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try	{
			paint(canvas);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void paint(Canvas canvas) {
		m_platform.validateScreen();
		// The direction key is pressed before onRender and released after it, so the client sees
		// it held for exactly this frame.
		final boolean b = updateTrackball();
		int width = getWidth();
		int height = getHeight();
		
		// For example, if the view becomes 480x800 while the platform still holds 800x480,
		// setCanvasSize(480, 800) and onSizeChanged run once before this frame renders. Later
		// frames skip this step.
		if(m_platform.getWidth() != width || m_platform.getHeight() != height) {
			m_platform.setCanvasSize(width, height);
			m_events.onSizeChanged(width, height);
		}

		m_graphics.set(canvas, m_platform.getWidth(), m_platform.getHeight());
		m_graphics.nextFrame();
		m_events.onRender(m_graphics);
		releaseTrackball(b);
	}
	
	@Override
	public void run() {
		TRACE.trace("******      cCanvas.run : BEGIN");
		
		// The loop ends when the platform stops running or when this thread is no longer the
		// current update thread, such as after the view is detached.
		while (m_platform.isRunning() && Thread.currentThread() == m_updateThread) {
			m_events.onUpdate();
			postInvalidate();
			try {
				// An interrupted sleep is ignored and the loop keeps going.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				
			}
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Positions are truncated to int and sent with 0 as the third argument. Other actions are
		// still reported as handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed((int)event.getX(), (int)event.getY());
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased((int)event.getX(), (int)event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged((int)event.getX(), (int)event.getY());
			break;	
		};
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		keyPressed(checkKeyCode(keyCode, event));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyReleased(checkKeyCode(keyCode, event));
		return true;
	}
	
	// Maps Android navigation keys to the client's key codes; other keys send their character.
	private int checkKeyCode(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			keyCode = -11;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			keyCode = -3;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			keyCode = -4;
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			keyCode = -1;	
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			keyCode = -2;		
		else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			keyCode = -5;					

		
		// The keyCode >= 0 test keeps the remapped negative codes. An unmapped key with a
		// character, such as A giving 97, sends that character; otherwise it sends its raw code.
		return keyCode >= 0 && event.getUnicodeChar() != 0 ? event.getUnicodeChar() : keyCode;
	}
	
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		// Pressing or releasing the ball sends -5, the code D-pad center maps to, and drops
    		// any pending direction.
    		trackballEvent = TRACKBALL_EVENT_NONE;
    		
    		keyPressed(-5);
    		break;
    	case MotionEvent.ACTION_UP:
    		trackballEvent = TRACKBALL_EVENT_NONE;
    		
    		keyReleased(-5);
    		break;
    	case MotionEvent.ACTION_MOVE:
            final float xpos  = event.getX();
            final float ypos  = event.getY();
            final float xpres = event.getXPrecision();
            final float ypres = event.getYPrecision();
                       
            // For example, y = -0.4 at precision 3 gives -1.2. With x at 0, its magnitude reaches
            // 1.05 and exceeds |x|, so UP is stored. Smaller moves change nothing.
            final float x = xpos * xpres;
            final float y = ypos * ypres;

            final double delta = 1.05;
            if (Math.max(Math.abs(x), Math.abs(y)) >= delta) {            	
            	// A tie between the axes picks the vertical direction.
            	if (Math.abs(x) > Math.abs(y)) {
                    trackballEvent = x < 0 ? TRACKBALL_EVENT_LEFT : TRACKBALL_EVENT_RIGHT;                    
                } else {
                    trackballEvent = y < 0 ? TRACKBALL_EVENT_UP : TRACKBALL_EVENT_DOWN;
                }
            }
    	}
		return true;
	}

    private boolean updateTrackball() {
    	boolean ret = false;
		if (trackballEvent != -1) {
            switch (trackballEvent) {
            case TRACKBALL_EVENT_LEFT:
                keyPressed(-3);
                break;
            case TRACKBALL_EVENT_RIGHT:
                keyPressed(-4);
                break;
            case TRACKBALL_EVENT_UP:
                keyPressed(-1);
                break;
            case TRACKBALL_EVENT_DOWN:
            	keyPressed(-2);
                break;                
            }

            ret = true;
		}
		return ret;
    }
    
    private void releaseTrackball(boolean pressed) {
		if (pressed) {
			if (trackballEvent != -1) {
	            switch (trackballEvent) {
		        case TRACKBALL_EVENT_LEFT:
	                keyReleased(-3);
	                break;
	            case TRACKBALL_EVENT_RIGHT:
	                keyReleased(-4);
	                break;
	            case TRACKBALL_EVENT_UP:
	                keyReleased(-1);
	                break;
	            case TRACKBALL_EVENT_DOWN:
	            	keyReleased(-2);
	                break;
	            }
	            
	            trackballEvent = TRACKBALL_EVENT_NONE;  
	        }
		}
    }

	protected void keyPressed(int keyCode) {
		// Negative navigation codes and values below 32 carry char 0, and other codes are cast to
		// char.
		char ch = (keyCode >= 32) ? (char)keyCode : 0;
		m_events.onKeyPressed(keyCode, ch);
	}

	protected void keyReleased(int keyCode) {
		char ch = (keyCode >= 32) ? (char)keyCode : 0;
		m_events.onKeyReleased(keyCode, ch);
	}
	
	protected void pointerPressed(int x, int y) {
		m_events.onPointerPressed(x, y, 0);	
	}

	protected void pointerReleased(int x, int y) {
		m_events.onPointerReleased(x, y, 0);
	}


	protected void pointerDragged(int x, int y) {
		m_events.onPointerDraged(x, y, 0);
	}

	public void show() {
		
	}

	protected void showNotify() {
		m_visible = true;
		m_events.onResume();
	}

	protected void hideNotify() {
		m_visible = false;
		m_events.onPause();
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The platform is told of layout after the view's own layout pass.
		m_platform.onCanvasLayout();
	}
}
