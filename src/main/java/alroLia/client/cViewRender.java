/*
 * Draws the client's current screen: the main form, the stacked popup forms with optional shadow
 * tiles, a sliding transition between forms, and a loading progress bar. queryNextForm renders the
 * old and new forms into screen-sized images and flags a move. The next render call starts the
 * clock and slides both images for TIME_NEXT_SCREEN milliseconds, then falls back to normal
 * drawing. Rendering, buffer release and the query methods lock this object, which getSyncObject
 * also returns. isTransientState tells the caller whether a transition, a scroll animation or an
 * unrendered scroll position means frames must keep coming.
 */
package alroLia.client;

import client.IClient;
import client.IClientPlatform;
import client.IGraphics;
import client.IImage;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.cContainer;
import alroLia.common.objs.cContainers;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cFormStack;
import alroLia.common.objs.cItem;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.renderable.cSimpleImage;
import alroLia.common.objs.style.cStyle;
import alroLia.common.struc.cBounds;
import alroLia.common.utils.ITransport;
import alroLia.common.utils.IViewRender;
import alroLia.common.utils.U;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cRenderUtils;

public class cViewRender implements IViewRender
{
  public int m_popupColorInside = 0x90ffd0;
  public int m_popupColorBorderInner = 0x409040;
  public int m_popupColorBorderOuter = 0x102010;
  
  /**
   * Transition length in milliseconds; render clamps the elapsed time to this value.
   */
  private static int TIME_NEXT_SCREEN = 200;
  
  cView m_view;
  IClientPlatform m_platform;
  
  cFileCache m_fileCache;
	/**
	 * Set by queryFreeUnusedObjects; the next full render clears it and then asks the file cache
	 * to free objects.
	 */
	private boolean m_queryFreeUnusedObjects;
  
  /**
   * Current time with the sign bit cleared; set on each render and passed to every form render.
   */
  private int m_time;
  private boolean m_canvasInvalidated = true;
  
  private int m_moveDirX;
  private int m_moveDirY;
  private long m_moveTimeStart;
  private IImage m_buf;
  private IImage m_bufNew;
  private IImage m_bufOld;
  /**
   * Counts the frames drawn at full transition time; the buffers are released once it exceeds 2.
   */
  private int m_lastWndTick;
  private boolean m_moving;
  /**
   * Set by queryNextForm; render turns it into m_moving and records the start time.
   */
  private boolean m_moveQuery;
  
  private int m_popupTime;
  private long m_popupTimeStart;
  /** Direction of popup animation start */
  private int m_popupDirX;
  private int m_popupDirY;
  public boolean m_scrollingAnimation;
  public boolean m_Animation;
  /**
   * Any positive value keeps isTransientState true.
   */
  private int m_animationTick;
  
  private IImage m_imgShadow;
  private IRenderable m_rimgShadow;
	
	/**
	 * Fills a 16 by 16 pixel array with one constant colour and wraps it as the tile that render
	 * lays over the screen beneath a shadowed popup.
	 */
	public cViewRender(cView view)
	{
		m_view = view;
		m_platform = view.getPlatform();
		m_fileCache = view.getFileCache();
		
		int sizeS = 16;
		int[] rgSh = new int[sizeS * sizeS];
		for (int i = 0; i < rgSh.length; i++)
		{
			rgSh[i] = 0x99000000;
		}
		m_imgShadow = m_platform.createImage(rgSh, sizeS, sizeS);
		m_rimgShadow = new cSimpleImage(m_imgShadow);
	}
	
	@Override
	public void updateBuffers()
	{
	}
	
	/**
	 * Frees each transition image that exists and nulls it, so calling this again does nothing.
	 */
	private synchronized void releaseBuffers()
	{
		if (m_bufNew != null)
		{
			m_platform.freeImage(m_bufNew);
			m_bufNew = null;
		}
		if (m_bufOld != null)
		{
			m_platform.freeImage(m_bufOld);
			m_bufOld = null;
		}
	}
	
	/**
	 * Query for drawing next screen, probably for transition animation
	 */
	@Override
	public synchronized void queryNextForm(cForm formNext, int nDirX, int nDirY, cForm lastForm)
	{
		// Drops any earlier pair first, so a new query made during an unfinished slide does not
		// keep the old images alive.
		releaseBuffers();
		
		// With form animation off, no images are made and no move is flagged.
		if (!cAnimConfig._bFormAnimation)
		{
			return;
		}
		
		if (lastForm != null)
		{
			// Both forms are rendered at the time stamp of the last frame, so the slide shows them
			// frozen.
			m_bufOld = m_platform.newImage(m_platform.getWidth(), m_platform.getHeight());
			_renderForm(m_bufOld.getGraphics(), lastForm, 0, 0, m_time);
		}
		if (formNext != null)
		{
			m_bufNew = m_platform.newImage(m_platform.getWidth(), m_platform.getHeight());
			_renderForm(m_bufNew.getGraphics(), formNext, 0, 0, m_time);
		}
		// The next render sees m_moveQuery and starts the clock with the tick counter back at
		// zero.
		m_lastWndTick = 0;
		m_moveDirX = nDirX;
		m_moveDirY = nDirY;
		m_moveQuery = true;
	}

	@Override
	public synchronized void closePopup(cForm popupForm)
	{
	}
	
	@Override
	public void queryPopupForm(cForm popupForm, int nDirX, int nDirY)
	{
		synchronized (this)
		{
			{
				// Stores a 300 ms popup time and the start direction, then makes the form redraw
				// all its parts.
				m_popupTime = 300;
				m_popupTimeStart = 0;
				m_popupDirX = nDirX;
				m_popupDirY = nDirY;
				popupForm.resetRenderedFlags();
			}
		}
	}
  
	/**
	 * @return Does cViewRender request animation timer to drawing faster
	 */
	@Override
	public boolean isNeedAnimation()
	{
		// Asks for the faster timer in exactly the cases that count as transient.
		return isTransientState();
	}
	
	/**
	 * Is there some currently running animation
	 */
	@Override
	public boolean isTransientState()
	{
		boolean hsa = hasScrollAnimation();
		boolean isrn = isScrollPositionNotRendered();
		return m_moving || m_animationTick > 0 || hsa || isrn;
	}
	
  /**
   * Checks the popups from the top of the stack down, then the main form, and returns true at the
   * first form whose scroll position is not yet drawn.
   */
  private boolean isScrollPositionNotRendered()
	{
	  cFormStack stack = m_view.m_stackFormPopup;
	  for (int nForm = stack.size() - 1; nForm >= 0; nForm--)
	  {
	    if (stack.get(nForm).isScrollPositionNotRendered())
	    {
	      return true;
	    }
	  }
		cForm wMain = m_view.getMainForm();
	  if (wMain != null && wMain.isScrollPositionNotRendered())
	  {
	    return true;
	  }
	  return false;
	}

	public boolean hasScrollAnimation()
	{
		return m_scrollingAnimation;
	}
	
	public boolean hasAnimation()
	{
		return m_Animation;
	}
	
	/**
	 * Draws every container at its bounds shifted by the base offset, passing the same rectangle
	 * as the area and both clip regions. A null form clears the surface to colour 0 instead.
	 */
	public static void _renderForm(IGraphics g, cForm form, int xBase, int yBase, int time)
	{
	  g.resetClip();
	  if (form == null)
	  {
	    g.setColor(0);
	    g.fillRect();
	    return;
	  }
	  cContainers containers = form.getContainers();
	  int nContainers = containers.count();
		
		g.resetClip();

		for (int nWnd = 0; nWnd < nContainers; nWnd++)
		{
		  cContainer container = containers.get(nWnd);
		  cBounds bounds = container.m_bounds;
		  int x1 = bounds.x + xBase;
		  int y1 = bounds.y + yBase;
		  container.render(g, x1, y1, bounds.w, bounds.h,
		      x1, y1, bounds.w, bounds.h, 
		      x1, y1, bounds.w, bounds.h, true, true, true, true, true, time, 0, 0);
		}
	}

	/**
	 * Render current screen, including animation
	 */
	@Override
	public void render(IGraphics g)
	{
	  g.resetClip();
		// Cleared on every frame and recomputed from animateScroll after a full render, so an
		// early return leaves it false.
		m_scrollingAnimation = false;

		/* instead of left-shift, better to just remove first bit */
		m_time = (int) (System.currentTimeMillis() & 0x7FFFFFFF);

		// Cleared before each frame.
		m_fileCache.m_freezedForm = null;
		synchronized (this)
		{
			cForm mainForm = m_view.getMainForm();
			
			// While the view is not running, nothing is drawn.
			if (!m_view.isRunning())
			  return;
			
			if (mainForm == null) 
			{
				g.resetClip();
		    g.setColor(0);
		    g.fillRect();
				return;
			}
			
			// move to next screen animation
		  if (cAnimConfig._bFormAnimation)
		  {
  			// The first frame after a query starts the slide clock.
  			if (m_moveQuery)
  			{
  				m_moveTimeStart = System.currentTimeMillis();
  				m_moveQuery = false;
  				m_moving = true;
  			}
  			if (m_moving)
  			{
  				int time = TIME_NEXT_SCREEN;
  				int curT = (int)(System.currentTimeMillis() - m_moveTimeStart);
  				curT = U.ensureRange(curT, 0, time);
  				
  				boolean lastFrame = false;
  				// At 200 ms the counter goes 0 to 3 over three frames, each still drawing the
  				// final slide positions. On the fourth frame the buffers are freed, and that same
  				// call falls through to a full render.
  				if (curT == time)
  				{
  					// keep drawing the final frame a few ticks before releasing the buffers
  					if (m_lastWndTick > 2)
  					{
  						releaseBuffers();
  						m_moving = false;
  						lastFrame = true;
  					}
  					else
  					{
  						m_lastWndTick++;
  					}
  				}

  				if (!lastFrame)
  				{
    				// The offset grows with the square of the elapsed fraction. For example, width
    				// 240, direction 1 and curT 100 give 240*100*100/200/200 = 60. At curT 200 the
    				// offset is 240, so the old image has left the screen.
    				int dx0 = m_moveDirX * g.width() * curT * curT / time / time;
    				int dy0 = m_moveDirY * g.height() * curT * curT/ time / time;
    				g.resetClip();
    				if (m_bufOld != null)
    				{
    					g.drawImage(m_bufOld, dx0, dy0);
    				}
    				if (m_bufNew != null)
    				{
    					// The new image starts one screen away, opposite to the direction, and
    					// moves with the old one, reaching 0 at the end.
    					g.drawImage(m_bufNew, -m_moveDirX * g.width() + dx0, -m_moveDirY * g.height() + dy0);
    				}
    				// The return skips normal form drawing while the slide runs.
    				m_platform.isInvalidScreen();
    				return;
  				}
  			}
		  }
		  else
		  {
		    m_moving = false;
		  }
			
			// 1. render form itself
      cFormStack stackForms = m_view.m_stackFormPopup;
      int nPopupForm = stackForms.size();
			if (!m_moving && mainForm != null)
			{
		    int xBase = 0;
		    int yBase = 0;
				
				// main form
					mainForm.renderStart();
				_renderForm(g, mainForm, xBase, yBase, m_time);

				// popup forms
		    for (int nForm = 0; nForm < nPopupForm; nForm++)
        {
          cForm form = stackForms.get(nForm);
          {
            boolean drawPopupShadow = form.hasShadow();
            if (drawPopupShadow)
            {
              g.resetClip();
              cRenderUtils.renderTile(g, 0, 0, g.width(), g.height(), m_rimgShadow, -1, false);
            }
            form.renderStart();
          }
          _renderForm(g, form, xBase, yBase, m_time);
        }
    		// True if the main form or any popup still animates its scroll.
    		m_scrollingAnimation = mainForm.animateScroll();
    		for (int j = 0; j < nPopupForm; j++)
    		{
          cForm wPopup = stackForms.get(j);
    		  m_scrollingAnimation |= wPopup.animateScroll();
    		}
			
    		// Freeing waits for a frame that drew every form.
    		if (m_queryFreeUnusedObjects)
    		{
    		  m_queryFreeUnusedObjects = false;
    		  m_fileCache.freeUnusedItemObjects();
    		}
			}
			else
			{
			  g.resetClip();
			  g.setColor(0xff00ff);
			  g.fillRect();
			}

			//////////////////////////////////////////////////////
			// loading progress
			
			if (mainForm.hasLoadingProgress())
	    {
				int x = mainForm.getLoadProgressX();
				int y = mainForm.getLoadProgressY();
				int w = mainForm.getLoadProgressW();
				int h = mainForm.getLoadProgressH();
				cStyle backStyle = mainForm.getLoadProgressBackStyle();
			  cStyle foreStyle = mainForm.getLoadProgressForeStyle();
			  
			  // A missing style is looked up once by id in the skin and cached on the form. If the
			  // lookup throws, the trace is printed and that layer of the bar is skipped.
			  if (backStyle == null)
			  {
  			  try
  			  {
  			    backStyle = mainForm.getPage().getStyleSheet().getSkin().styleFind(mainForm.getLoadProgressBackStyleId());
  			    mainForm.setLoadProgressBackStyle(backStyle);
  			  }
  			  catch (Throwable ex)
  			  {
  			    ex.printStackTrace();
  			  }
			  }
			  if (foreStyle == null)
			  {
  			  try
  			  {
				    foreStyle = mainForm.getPage().getStyleSheet().getSkin().styleFind(mainForm.getLoadProgressForeStyleId());
  			    mainForm.setLoadProgressForeStyle(foreStyle);
  			  }
  			  catch (Throwable ex)
  			  {
  			    ex.printStackTrace();
  			  }
			  }
				
			  boolean renderLoadProgress 	= false;
			  int progress 								= 0;
			  IClient client							= m_view.getClient(); 
			  ITransport transport =	client.hasConnection() ? client.getTransport() : null;
			  {
  			  int size = 0;
  			  int pos = 0;
  			  {
    			  if (transport != null)
    			  {
    			    // Channels are scanned from 2 down to 0, and the first one receiving data
    			    // supplies the size and position.
    			    for (int nChannel = 2; nChannel >= 0; nChannel--)
    			    {
    			      size = transport.getReceivingSize(nChannel);
    			      if (size > 0)
    			      {
    			        pos = transport.getReceivingPos(nChannel);
    			        break;
    			      }
    			    }
    			  }
  			  }
  			  int count = m_fileCache.m_queryCount;
  			  if (count > 0)
  			  {
    		    // With w 200, count 4, loadCount 1 and a 1000-byte transfer at 250, the base is 50
    		    // and the next step is 100. The result is (50*750 + 100*250)/1000 = 62, blending
    		    // toward the next file.
    		    progress = w * m_fileCache.m_loadCount / count;
  			    if (size > 0)
  			    {
  			      int chunkProgress = w * (m_fileCache.m_loadCount + 1) / count;
  			      progress = (progress * (size - pos) + chunkProgress * pos) / size;
  			    }
    		    renderLoadProgress = true;
  			  }
  			  else if (size > 0)
  			  {
    		    // With no file queries, the bar follows the transfer alone.
    		    progress = w * pos / size;
    		    renderLoadProgress = true;
  			  }
				
  				if (progress > w)
  				{
  				  progress = w;
  				}
  				// a loading form shows a full bar when nothing is being transferred
  				if (!renderLoadProgress)
  				{
    				if (mainForm.isLoading())
    				{
      			  progress = w;
      			  renderLoadProgress = true;
    				}
  				}
			  }
				
				if (renderLoadProgress)
				{
					// The form is marked as loading whenever the bar is shown.
					mainForm.setLoading(true);
		      int hh = h / 40;
		
    			// render
    			g.resetClip();
    			if (backStyle != null)
    			{
        	  int bgTileFile = backStyle.getBgTileFile();
        	  // A tile file of -1 means no tile and keeps the index at -1.
        	  int fileIndex = (bgTileFile == -1 ? -1 : backStyle.getSkin().getFileIndex(bgTileFile));
						cItem.renderBgTile(backStyle.getStyleSheet().getFileCache(), fileIndex, 0, null, x, y, w, h, g);
	    			m_platform.invalidateScreen(x, y, x + w, y + h);
    			}
					
  				if (foreStyle != null)
  				{
	          int fileIndex = -1;
        	  int bgTileFile = foreStyle.getBgTileFile();
        	  if (bgTileFile != -1)
        	  {
        	  	fileIndex = foreStyle.getSkin().getFileIndex(bgTileFile);
        	  }
  				  // The fill never drops below the tile's minimum width. For example, minWidth 20,
  				  // w 200 and progress 62 give 20 + 180*62/200 = 75.
  				  int minWidth = cRenderUtils.calcBgTileMinWidth(m_fileCache, fileIndex);
  				  int infoW = minWidth + (w - minWidth) * progress / w;
    				
    				cItem.renderBgTile(foreStyle.getStyleSheet().getFileCache(), fileIndex, 0, null, x, y, infoW, h, g);
  				}
			  }
	    }
		}
	}

	@Override
	public void canvasInvalidated()
	{
		m_canvasInvalidated = true;
	}

	@Override
	public Object getSyncObject()
	{
		return this;
	}

	@Override
	public synchronized void queryFreeUnusedObjects()
	{
		// Only sets the flag; the freeing itself runs inside render.
		m_queryFreeUnusedObjects = true;
	}
	
	@Override
	public void renderHoldAnimation(IGraphics g, int mx, int my, int pressTime, int timeToHold)
	{
		// The hold time is split into eight steps, and one dot appears per step. For example,
		// timeToHold 800 and pressTime 250 give k 100 and it 2, which draws the first three dots.
		// From step 8 on, nothing is drawn.
		int k = timeToHold / 8;
		if (pressTime > 0)
		{
			int it = pressTime / k;
			if (it < 8)
			{
			  // Eight offsets around the touch point, starting straight above it and going
			  // clockwise. Each dot is filled and then outlined twice.
			  int[] rgx = new int[] {0, 5, 7, 5, 0, -5, -7, -5};
			  int[] rgy = new int[] {-7, -5, 0, 5, 7, 5, 0, -5};
		    g.resetClip();
		
		    int cur;
		    cur = 0;
		    {
		      while (cur <= it)
		      {
            int px = rgx[cur] + mx;
            int py = rgy[cur] + my;
            g.setColor(m_popupColorInside);
            g.fillEllipse(px, py, 2, 2);
            g.setColor(m_popupColorBorderOuter);
            g.drawEllipse(px, py, 3, 3);
            g.setColor(m_popupColorBorderInner);
            g.drawEllipse(px, py, 2, 2);
		        cur++;
		      }
		    }
			}
		}
	}
	
	@Override
	public boolean hasCustomLoadingProgress()
	{
	  // True only when a view and a main form exist and that form has its own loading progress.
	  boolean hasCustomProgress = false;
	  if (m_view != null)
	  {
      cForm mainForm = m_view.getMainForm();
      if (mainForm != null)
      {
        hasCustomProgress = mainForm.hasLoadingProgress();
      }
	  }
	  return hasCustomProgress;
	}
}
