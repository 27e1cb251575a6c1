/*
 * An Android View that drives the client. When it is attached it starts a background loop that
 * calls the event handler's update every 20 ms. The loop reads and clears the platform's
 * invalid-screen flag under a shared lock, and it requests a redraw when the client, that flag,
 * the animation deadline or an unfinished test asks for one. onDraw then runs paint on the UI
 * thread, which syncs the canvas size with the platform, binds the Android Canvas to a cGraphics
 * and passes it to onRender. Touch, key and trackball input become the handler's pointer and key
 * callbacks, and navigation keys are mapped to negative codes.
 */
package android.impl.poker_release3;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import client.IClentEventHandler;
import client.IClient;

import alroLia.common.objs.renderable.cCm;
import alroLia.common.utils.TRACE;

public class cCanvas extends View implements Runnable {

    IClentEventHandler m_events;
    cGraphics m_graphics; // the area to draw
    IClient m_client;

    /**
     * Guards against starting a second loop thread while one is already marked active. Detaching
     * resets it.
     */
    private boolean isActive = false;
    /**
     * The loop keeps running only while this field refers to its own thread. Clearing it or
     * replacing it makes the old loop exit at its next check.
     */
    private volatile Thread m_thread; // the update loop that currently owns the canvas
    private boolean m_visible; // is the screen alive?

    /**
     * Direction of the last large trackball move, waiting to be delivered by paint. It holds
     * TRACKBALL_EVENT_NONE when nothing is pending.
     */
    private int trackballEvent = TRACKBALL_EVENT_NONE;

    private static final int TRACKBALL_EVENT_NONE = -1;
    private static final int TRACKBALL_EVENT_LEFT = 0;
    private static final int TRACKBALL_EVENT_RIGHT = 1;
    private static final int TRACKBALL_EVENT_UP = 2;
    private static final int TRACKBALL_EVENT_DOWN = 3;

    cPlatform m_platform;

    /** Constructor. */
    public cCanvas(cPlatform platform) {
        // The launcher activity serves as the View's Context.
        super(platform.getLauncher());
        m_platform = platform;
        m_events = m_platform.getAppEventHandler();
        m_graphics = new cGraphics(m_platform);
        m_client = m_platform.getClient();
        this.setKeepScreenOn(true);
        // Focus is needed so that key events are delivered to this view.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isActive) {
            isActive = true;
            m_thread = new Thread(this);
            m_thread.start();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isActive = false;
        // Ends run's loop, but only after the current iteration, including its sleep, has
        // finished.
        m_thread = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// A failure while rendering is printed and swallowed, so it never propagates out of the
    	// framework's draw call.
    	try {
    		paint(canvas);
    	} catch (Throwable err) {
    		err.printStackTrace();
    	}
    }

    /** The screen is checked for repaint every 20 ms */
    @Override
    public void run() {
        TRACE.trace("******      cCanvas.run : BEGIN");
        while (m_thread == Thread.currentThread() && m_platform.isRunning()) {
            m_events.onUpdate();

            long time = System.currentTimeMillis();
            boolean isAnimationTime;
            // The shared deadline is consumed once it is reached: resetting it to Long.MAX_VALUE
            // gives exactly one redraw request per deadline, until other code sets a new one.
            isAnimationTime = cCm._nextAnimTime <= time;
            if (isAnimationTime)
                cCm._nextAnimTime = Long.MAX_VALUE;

            this.getWidth();
            this.getHeight();
            
            boolean invalid;

            // Reading and validating happen inside one lock, so a region marked by code holding
            // the same lock cannot slip in between the read and the clear and be lost.
            synchronized (m_platform.getSyncInvalidScreen()) {
                invalid = m_platform.isInvalidScreen();
                int x1 = 0, y1 = 0, w = 0, h = 0;
                if (invalid) { // building invalid region
                	x1 = m_platform.getInvalidX1();
                	y1 = m_platform.getInvalidY1();
                	w = m_platform.getInvalidX2()-x1;
                	h = m_platform.getInvalidY2()-y1;
				}

                m_platform.validateScreen();
            }

			if (   m_platform.getClient().isNeedRepaint()
                || invalid
                || isAnimationTime
                || !m_events.isFspTestCompleted()
               )
            {
				// postInvalidate is used because this runs off the UI thread. The framework later
				// calls onDraw on the UI thread.
				postInvalidate();
			}

            try {
                // Limits the loop to about 50 iterations per second. An interruption is ignored
                // and the loop carries on.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    /** when the screen needs to be refreshed */
    public void paint(Canvas g) {
        // Clears any invalidation that was marked after the loop last checked, since this frame
        // will redraw everything.
        m_platform.validateScreen();

        // A pending trackball direction is pressed before rendering and released after it, so the
        // client sees one press and release pair per frame.
        boolean wasTrackball = updateTrackball();

        int w = this.getWidth();
        int h = this.getHeight();


        // On a size change, such as a rotation from 800x480 to 480x800, the platform and the
        // handler are updated before rendering, so onRender already sees the new dimensions.
        if (m_platform.getWidth() != w || m_platform.getHeight() != h) {
            m_platform.setCanvasSize(w, h);
            m_events.onSizeChanged(w, h);
        }
    	m_graphics.set(g, m_platform.getWidth(), m_platform.getHeight());
        m_graphics.nextFrame();
        m_events.onRender(m_graphics);

        releaseTrackball(wasTrackball);
    }

    /*************************************************************************/
    /** who pressed, released or dragged the pen? */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are forwarded, with their coordinates truncated to int. Other
        // actions are dropped but still reported as handled.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                pointerDragged((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased((int) event.getX(), (int) event.getY());
                break;
        }
        return true;
    }

    /** a key was pressed */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Volume keys fall through to default handling so the system can change the volume. Every
    	// other key is consumed.
    	boolean ret = true;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_VOLUME_UP:
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			ret = super.onKeyDown(keyCode, event);
    			break;
    		default:
    			keyPressed(checkKeyCode(keyCode, event));
    	}
    	return ret;
    }

    /** a key was released */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean ret = true;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_VOLUME_UP:
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			ret = super.onKeyUp(keyCode, event);
    			break;
    		default:
    			keyReleased(checkKeyCode(keyCode, event));
    	}
        return ret;
    }

    /**
     * Convert the KEYCODE to a qPlatform key code: the character for a key that has one
     */
    private int checkKeyCode(final int keyCode, final KeyEvent event) {
    	// Uses the Unicode character the key produces, or the raw keycode when there is none. For
    	// example, a key producing 'a' gives 97. Back and the D-pad then override this with fixed
    	// codes: up -1, down -2, left -3, right -4, centre -5 and back -11.
    	int custCode = event.getUnicodeChar() != 0 ? event.getUnicodeChar() : keyCode;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		custCode = -11;
    	} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    		custCode = -3;
    	} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    		custCode = -4;
    	} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
    		custCode = -1;
    	} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
    		custCode = -2;
    	} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
    		custCode = -5;
    	}
    	return custCode;
    }

    @Override
	public boolean onTrackballEvent(MotionEvent event) {

        // Pressing and releasing the trackball act as the centre key (-5) and drop any pending
        // direction.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                trackballEvent = TRACKBALL_EVENT_NONE;
                keyPressed(-5);
            }
            break;
            case MotionEvent.ACTION_UP: {
                trackballEvent = TRACKBALL_EVENT_NONE;
                keyReleased(-5);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();
                final float xPrecision = event.getXPrecision();
                final float yPrecision = event.getYPrecision();
                // The motion is scaled by the reported precision. Only a move whose larger axis
                // reaches 1.05 records a direction, and the larger axis decides which. For
                // example, dx=-1.2 and dy=0.3 gives LEFT. On a tie the vertical axis wins.
                final float dx = x * xPrecision;
                final float dy = y * yPrecision;
                final float absDx = Math.abs(dx);
                final float absDy = Math.abs(dy);
                if (Math.max(absDx, absDy) >= 1.05) {
                    if (absDx > absDy) {
                        trackballEvent = dx < 0 ? TRACKBALL_EVENT_LEFT : TRACKBALL_EVENT_RIGHT;
                    } else {
                        trackballEvent = dy < 0 ? TRACKBALL_EVENT_UP : TRACKBALL_EVENT_DOWN;
                    }
                }
            }
            break;
        }

		return true;
	}

    /**
     * Sends the press for a pending direction and returns true. The direction stays set so that
     * releaseTrackball can send the matching release.
     */
    private boolean updateTrackball() {

        boolean res = false;

        if (trackballEvent != TRACKBALL_EVENT_NONE) {

            switch (trackballEvent) {
                case TRACKBALL_EVENT_LEFT: {
                    keyPressed(-3);
                }
                break;
                case TRACKBALL_EVENT_RIGHT: {
                    keyPressed(-4);
                }
                break;
                case TRACKBALL_EVENT_UP: {
                    keyPressed(-1);
                }
                break;
                case TRACKBALL_EVENT_DOWN: {
                    keyPressed(-2);
                }
                break;
            }

            res = true;
        }

        return res;

    }

    private void releaseTrackball(boolean wasTrackball) {

        // Releases only a press sent by this paint's updateTrackball, then clears the pending
        // direction.
        if (wasTrackball && trackballEvent != TRACKBALL_EVENT_NONE) {

            switch (trackballEvent) {
                case TRACKBALL_EVENT_LEFT: {
                    keyReleased(-3);
                }
                break;
                case TRACKBALL_EVENT_RIGHT: {
                    keyReleased(-4);
                }
                break;
                case TRACKBALL_EVENT_UP: {
                    keyReleased(-1);
                }
                break;
                case TRACKBALL_EVENT_DOWN: {
                    keyReleased(-2);
                }
                break;
            }

            trackballEvent = TRACKBALL_EVENT_NONE;
        }
    }

    /** a key was pressed */
    protected void keyPressed(int keyCode) {
        // Codes below 32, including every negative navigation code, carry char 0. Any other code
        // is also passed as its typed character.
        char ch = (keyCode >= 32) ? (char) keyCode : 0;
        m_events.onKeyPressed(keyCode, ch);
    }

    /** a key was released */
    protected void keyReleased(int keyCode) {
        char ch = (keyCode >= 32) ? (char) keyCode : 0;
        m_events.onKeyReleased(keyCode, ch);
    }

    /** pointer (mouse or finger) was pressed */
    protected void pointerPressed(int x, int y) {
        m_events.onPointerPressed(x, y, 0);
    }

    /** pointer (mouse or finger) was released */
    protected void pointerReleased(int x, int y) {
        m_events.onPointerReleased(x, y, 0);
    }

    /** pointer (mouse or finger) was dragged */
    protected void pointerDragged(int x, int y) {
        m_events.onPointerDraged(x, y, 0);
    }
       
    public void show() {
    	
    }

    /** the screen was shown; resume the application */
    protected void showNotify() {
        // Tracks visibility and resumes the application through the handler.
        m_visible = true;
        m_events.onResume();
    }

    /** the screen was hidden; pause the application */
    protected void hideNotify() {
        m_visible = false;
        m_events.onPause();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

        // The platform is told about the layout after the framework has finished its own layout
        // pass.
        m_platform.onCanvasLayout();
	}

}
