/*
 * Implements the IGraphics drawing interface on an Android Canvas using one shared Paint. set
 * binds a canvas and its size and resets the clip. After that, many public draw methods first
 * intersect their own bounds with the current clip through subClip, which writes the result onto
 * the canvas with Region.Op.REPLACE. They then call an underscore-prefixed helper that draws
 * without further clipping. The canvas keeps the last sub-clip after a draw until setClip or
 * restoreClip applies a clip again. Colour, style and alpha live in the static paint, so every
 * instance shares them and each drawing call sets the style it needs.
 */
package android.impl.poker_release3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import client.IGraphics;
import client.IImage;

import alroLia.common.struc.cBounds;

class cGraphics implements IGraphics {
	public static final int   TRANS_NONE = 0 ;
	public static final int   TRANS_FLIP_X = 1 ;
	public static final int   TRANS_FLIP_Y = 2 ;
	// maps a transform index to the flip that is applied for it
	private static final int[] TRANSFORM =
	{
	  TRANS_NONE,
	  TRANS_NONE ,
	  TRANS_FLIP_Y ,
	  TRANS_NONE ,
	  TRANS_NONE ,
	  TRANS_NONE ,
	  TRANS_NONE ,
	  TRANS_NONE
	};
	public static final int DEF_ANCHOR = 0;
	/**
	 * Target canvas; it stays null until set is called, so nothing may be drawn before then.
	 */
	private Canvas m_g;
	private int      m_width;
	private int      m_height;
	/**
	 * The main clip, always clamped inside 0..m_width and 0..m_height; X2 and Y2 are exclusive end
	 * coordinates.
	 */
	private int      m_clipX;
	private int      m_clipY;
	private int      m_clipW;
	private int      m_clipH;
	private int      m_clipX2;
	private int      m_clipY2;
	/**
	 * Intersection of the main clip with the bounds of the latest subClip call. It is stored even
	 * when empty and is what the canvas is currently clipped to.
	 */
	private int m_subclipX, m_subclipY, m_subclipW, m_subclipH;	
	private int m_frmae;
	private cPlatform  m_platform;
	/**
	 * Static, so colour, style and alpha changes made through any instance affect all of them.
	 */
	public static  Paint m_paint = new Paint();
	private Bitmap   m_image;
	public cGraphics(cPlatform p)
	{
	  m_platform = p;
	  m_image = null;
	}
	/**
	 * Only this constructor supplies the bitmap that copyArea reads from.
	 */
	public cGraphics(cPlatform p,Bitmap img)
	{
	  m_platform = p;
	  m_image = img;
	}
	/**
	 * Must run before any drawing and again whenever the surface changes, because it also replaces
	 * the clip with the full w by h area.
	 */
	void set(Canvas g,int w,int h)
	{
	  m_g = g;
	  m_width  = w;
	  m_height = h;
	  resetClip();
	}
	public int width() { return m_width; }
	public int height() { return m_height; }
	public int getClipX() { return m_clipX; }
	public int getClipY() { return m_clipY; }
	public int getClipW() { return m_clipW; }
	public int getClipH() { return m_clipH; }
	public int getClipX2() { return m_clipX2; }
	public int getClipY2() { return m_clipY2; }
	public void setColor(int color)
	{
	  // The incoming alpha is discarded and the colour is made opaque, e.g. 0x12345678 becomes
	  // 0xFF345678.
	  color &= 0x00FFFFFF;
	  m_paint.setColor(0xFF000000 | color);
	}
	public  void resetClip()
	{
	  setClip(0, 0, m_width ,m_height);
	}
	public void setClip(cBounds r)
	{
	  setClip(r.x, r.y, r.w, r.h);
	}
	public boolean setClip(int x, int y, int w, int h)
	{
	  // End coordinates are computed before x and y are clamped, so a negative origin shortens the
	  // clip instead of shifting it. With width 100, setClip(-10, 5, 30, 20) gives x 0..20.
	  int x2 = x + w;
	  int y2 = y + h;
	  if (x < 0 ) x = 0;
	  if (y < 0 ) y = 0;
	  if (m_width < x2) x2 = m_width ;
	  if (m_height < y2) y2 = m_height;
	  m_clipX = x;
	  m_clipY = y;
	  m_clipX2 = x2;
	  m_clipY2 = y2;
	  m_clipW = m_clipX2 - m_clipX;
	  m_clipH = m_clipY2 - m_clipY;
	  // Pushes the new clip to the canvas and also resets the sub-clip to it.
	  restoreClip();
	  // False means the clip is empty. The canvas clip is then left untouched by restoreClip.
	  return m_clipW > 0 && m_clipH > 0;
	}
	  public void restoreClip()
	  {
	    // An empty clip is not applied, so the canvas keeps whatever clip it had before.
	    if (m_clipW > 0 && m_clipH > 0)
	    {
					m_g.clipRect(
					      m_clipX,
					      m_clipY,
					      m_clipX + m_clipW,
					      m_clipY + m_clipH,
					      Region.Op.REPLACE
					      );
	    }
	    m_subclipX = m_clipX;
	    m_subclipY = m_clipY;
	    m_subclipW = m_clipW;
	    m_subclipH = m_clipH;
	  }
	  public void setClip()
	  {
	    // Makes the last sub-clip the new main clip, which narrows later drawing to it.
	    setClip(m_subclipX, m_subclipY, m_subclipW, m_subclipH);
	  }
	  public boolean subClip(int x, int y, int w, int h)
	  {
	    int x2 = x + w;
	    int y2 = y + h;
	    // Intersects with the main clip only, not with an earlier sub-clip. For example, with clip
	    // (0,0,100,100), subClip(90,10,20,5) yields x 90..100, so width 10.
	    int clipX = m_clipX > x ? m_clipX : x;
	    int clipY = m_clipY > y ? m_clipY : y;
	    int clipX2 = m_clipX2 < x2 ? m_clipX2 : x2;
	    int clipY2 = m_clipY2 < y2 ? m_clipY2 : y2;
	    int clipW = clipX2 - clipX;
	    int clipH = clipY2 - clipY;
	    m_subclipX = clipX;
	    m_subclipY = clipY;
	    m_subclipW = clipW;
	    m_subclipH = clipH;
	    // An empty intersection is still stored in the sub-clip fields, but the canvas clip keeps
	    // its previous rectangle.
	    if (clipW > 0 & clipH > 0)
	    {
		    m_g.clipRect(
		          m_subclipX,
		          m_subclipY,
		          m_subclipX + clipW,
		          m_subclipY + clipH,
		          Region.Op.REPLACE
		          );
	      return true;
	    }
	    return false;
	  }
	  public int[] getSubClip(int[] clip)
	  {
	    // With a null argument a new four-element array is returned; otherwise the caller's array
	    // is filled in x, y, w, h order and returned.
	    if (clip == null)
	    {
	      int[] result = {
	        m_subclipX, m_subclipY, m_subclipW, m_subclipH
	      };
	      return result;
	    }
	    else
	    {
	      clip[0] = m_subclipX;
	      clip[1] = m_subclipY;
	      clip[2] = m_subclipW;
	      clip[3] = m_subclipH;
	    }
	    return clip;
	  }
	  public int[] getClip(int[] clip)
	  {
	    if (clip == null)
	    {
	      int[] result = {
	        m_clipX, m_clipY, m_clipW, m_clipH
	      };
	      return result;
	    }
	    else
	    {
	      clip[0] = m_clipX;
	      clip[1] = m_clipY;
	      clip[2] = m_clipW;
	      clip[3] = m_clipH;
	    }
	    return clip;
	  }
	  public void setClip(int[] clip)
	  {
	    setClip(clip[0], clip[1], clip[2], clip[3]);
	  }
	  public void setClip(int clip[], int x, int y)
	  {
	    // Shifts a stored clip rectangle by (x, y) without changing its size.
	    setClip(clip[0] + x, clip[1] + y, clip[2], clip[3]);
	  }
	  public boolean subClip(cBounds r)
	  {
	    return subClip(r.x, r.y, r.w, r.h);
	  }
	  public boolean subClip(int[] r)
	  {
	    return subClip(r[0], r[1], r[2], r[3]);
	  }
	  public boolean subClip(int[] r, int x, int y)
	  {
	    return subClip(r[0] + x, r[1] + y, r[2], r[3]);
	  }
	  public void drawLine(int x1, int y1, int x2, int y2)
	  {
			m_g.drawLine(x1, y1, x2, y2, m_paint);
	  }
	  public void drawRect(int x, int y, int w, int h)
	  {
	    if (subClip(x, y, w, h))
	    {
	      m_paint.setStyle(Paint.Style.STROKE);
				// Right and bottom are x+w-1 and y+h-1, so the outline sits inside the w by h box
				// checked by subClip.
				m_g.drawRect(x,y,x+w-1,y+h-1,m_paint);	    	
	    }
	  }
	public void drawRoundRect(int x, int y, int w, int h, int rx, int ry)
	  {
	    if (subClip(x, y, w, h))
	    {
	      m_paint.setStyle(Paint.Style.STROKE);
				m_g.drawRoundRect(new RectF(x,y,x+w-1,y+h-1),rx,ry,m_paint);	    	
	    }
	  }
	public void fillRoundRect(int x, int y, int w, int h, int rx, int ry)
	  {
	    if (subClip(x, y, w, h))
	    {
	      // FILL_AND_STROKE also paints the outline, so the filled shape matches the stroked one.
	      m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				m_g.drawRoundRect(new RectF(x,y,x+w-1,y+h-1),rx,ry,m_paint);	    	
	    }
	  }
	  public void fillRect()
	  {
	    fillRect(0, 0, m_width , m_height);
	  }
	  public void _fillRect(int x, int y, int w, int h)
	  {
      // Draws with whatever clip the canvas currently holds. The right and bottom edges are passed
      // as x+w and y+h here, unlike the stroked rectangles.
      m_paint.setStyle(Paint.Style.FILL);
			m_g.drawRect(x,y,x+w,y+h,m_paint);
	  }
	  public void fillRect(cBounds r)
	  {
	    fillRect(r.x, r.y, r.w, r.h);
	  }
	  public void fillRect(int x, int y, int w, int h)
	  {
	    if (subClip(x, y, w, h))
	    {
	      _fillRect(x, y, w, h);
	    }
	  }
	  public void fillRectOut(cBounds r)
	  {
	    fillRectOut(r.x, r.y, r.w, r.h);
	  }
	  public void fillRectOut(int x, int y, int w, int h)
	  {
	    // Fills the main clip except the given rectangle, as four bands: top, left, right and
	    // bottom. With clip (0,0,100,100) and rect (20,30,40,10) these are (0,0,100,30),
	    // (0,30,20,10), (60,30,40,10) and (0,40,100,60). A band with non-positive size fails its
	    // subClip and is skipped.
	    fillRect(m_clipX, m_clipY, m_clipW, y - m_clipY);
	    fillRect(m_clipX, y, x - m_clipX, h );
	    fillRect(x + w, y, (m_clipX2 - (x + w)), h);
	    fillRect(m_clipX, y + h, m_clipW, (m_clipY2 - (y + h)));
	  }
	  /**
	   * Draws within the subclip that the calling draw*Arrow method has set.
	   */
	  public void _drawTriangle(int x1, int y1,
	                             int x2, int y2,
	                             int x3, int y3)
	  {
	    // The path is closed back to the first vertex so the outline has all three edges.
	    m_paint.setStyle(Paint.Style.STROKE);
	    Path path = new Path();
	    path.moveTo(x1, y1);
	    path.lineTo(x2, y2);
	    path.lineTo(x3, y3);
	    path.lineTo(x1, y1);
	    m_g.drawPath(path, m_paint);

	  }
	  public void _drawArrowUp(int cx, int cy, int w, int h)
	  {
	    // The apex is at the top centre (cx+w/2, cy) and the base runs along cy+h. The other
	    // arrows rotate this layout.
	    _drawTriangle(cx,       cy + h,
	                  cx + w / 2, cy,
	                  cx + w,   cy + h);
	  }
	  public void drawArrowUp(int cx, int cy, int w, int h)
	  {
	    // One extra pixel is allowed in each direction because the vertices reach cx+w and cy+h,
	    // which lie outside a w by h box starting at cx.
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
	      _drawArrowUp(cx, cy, w, h);
	    }
	  }
	  public  void _drawArrowDown( int cx, int cy, int w, int h)
	  {
	    _drawTriangle(cx,     cy ,
	                  cx + w / 2, cy + h,
	                  cx + w, cy );
	  }
	  public void drawArrowDown( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
	      _drawArrowDown(cx, cy, w, h);
	    }
	  }
	  public  void _drawArrowLeft( int cx, int cy, int w, int h)
	  {
	    _drawTriangle(cx + w, cy,
	                  cx    , cy + h / 2,
	                  cx + w, cy + h);
	  }
	  public void drawArrowLeft( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w, h))
	    {
	      _drawArrowLeft(cx, cy, w, h);
	    }
	  }
	  public  void _drawArrowRight( int cx, int cy, int w, int h)
	  {
	    _drawTriangle(cx    , cy,
	                  cx + w, cy + h / 2,
	                  cx    , cy + h);
	  }
	  public void drawArrowRight( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w, h))
	    {
	      _drawArrowRight(cx, cy, w, h);
	    }
	  }
	  public void _fillTriangle(int x1, int y1,
				                             int x2, int y2,
				                             int x3, int y3)
	  {
	    m_paint.setStyle(Paint.Style.FILL);
	    Path path = new Path();
	    path.moveTo(x1, y1);
	    path.lineTo(x2, y2);
	    path.lineTo(x3, y3);
	    path.lineTo(x1, y1);
	    m_g.drawPath(path, m_paint);
	  }
	  public void _fillArrowUp( int cx, int cy, int w, int h)
	  {
	    _fillTriangle(cx,       cy + h,
	                  cx + w / 2, cy,
	                  cx + w,   cy + h);
	    // The outline is stroked after the fill so the filled arrow gets the same edge as
	    // drawArrowUp.
	    _drawArrowUp(cx, cy, w, h);
	  }
	  public void fillArrowUp( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
		    _fillArrowUp(cx, cy, w, h);
	    }
	  }
	  public  void _fillArrowDown( int cx, int cy, int w, int h)
	  {
	    _fillTriangle(cx,     cy ,
	                  cx + w / 2, cy + h,
	                  cx + w, cy );
	    _drawArrowDown(cx, cy, w, h);
	  }
	  public void fillArrowDown( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
		    _fillArrowDown(cx, cy, w, h);
	    }
	  }
	  public  void _fillArrowLeft( int cx, int cy, int w, int h)
	  {
	    _fillTriangle(cx + w, cy,
	                  cx    , cy + h / 2,
	                  cx + w, cy + h);
	    _drawArrowLeft(cx, cy, w, h);
	  }
	  public void fillArrowLeft( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
	      _fillArrowLeft(cx, cy, w, h);
	    }
	  }
	  public  void _fillArrowRight( int cx, int cy, int w, int h)
	  {
	    _fillTriangle(cx    , cy,
	                  cx + w, cy + h / 2,
	                  cx    , cy + h);
	    _drawArrowRight(cx, cy, w, h);
	  }
	  public void fillArrowRight( int cx, int cy, int w, int h)
	  {
	    if (subClip(cx, cy, w + 1, h + 1))
	    {
	      _fillArrowRight(cx, cy, w, h);
	    }
	  }
		/**
		 * With useCenter false, only the arc is stroked, with no radii to the centre. Angles are
		 * in degrees, as Canvas expects.
		 */
		public void drawArc(int x, int y, int w, int h, int ang, int angl)
		{
			m_paint.setStyle(Paint.Style.STROKE);
			m_g.drawArc(new RectF(x,y,x+w,y+h),ang,angl,false,m_paint); 
		}
		public void fillArc(int x, int y, int w, int h,
			int ang, int angl)
		{
			m_paint.setStyle(Paint.Style.FILL);
			// useCenter true adds the radii to the centre, producing a filled pie wedge.
			m_g.drawArc(new RectF(x,y,x+w,y+h),ang,angl,true,m_paint); 		
		}
		public void drawEllipse(int x, int y, int w, int h)
		{
			// (x, y) is taken as the centre and w, h as radii, so the bounding box is 2w by 2h.
			// The corner radii equal the full box size, relying on Canvas scaling oversized radii
			// down so the corners meet in an ellipse.
			drawRoundRect(x-w,y-h,w*2,h*2,w*2,h*2);
		}
		public void fillEllipse(int x, int y, int w, int h)
		{		
			fillRoundRect(x-w,y-h,w*2,h*2,w*2,h*2);
		}
	  public void copyArea(int x, int y, int w, int h, int x2, int y2)
	  {  	
  		Rect src = new Rect(x,y,x+w,y+h);
			Rect dst = new Rect(x2,y2,x2+w,y2+h);
			// Copies from m_image, not from the canvas, so it only reads the bitmap given to the
			// two-argument constructor.
			m_g.drawBitmap(m_image,src,dst, m_paint);
	  	}
  public int fontHeight()
  {
    // The paint's text size is a float and is truncated to whole pixels.
    return (int)m_paint.getTextSize();
  }
  public void drawString(String s, int x, int y)
  {
    
    // Canvas.drawText treats y as the text baseline, not the top.
    m_g.drawText(s, x, y, m_paint);
  }
  public void _drawImage(IImage image, int x, int y)
  {
   	  try
	   {         Bitmap img = (Bitmap)image.getImage();
	    m_g.drawBitmap(img, x, y, m_paint);
	   }
	  	catch( Throwable e )
	   {
      e.printStackTrace();
	   }
  }
  public void _drawImage(IImage image, int x, int y, int anchor)
  {
	    try
	    {
	      // The anchor argument does not affect placement.
	      m_g.drawBitmap((Bitmap)image.getImage(), x, y, m_paint);
	    }
	    catch( Throwable e )
	    {
	       e.printStackTrace();
	       }
  }
  public void drawImage(IImage image, int x, int y)
  {
    int iw = image.getWidth();
    int ih = image.getHeight();
    // Nothing is drawn when the image box lies wholly outside the main clip.
    if (subClip(x, y, iw, ih))
    {
      try
      {
       Bitmap img = (Bitmap)image.getImage();
        m_g.drawBitmap(img,x,y,m_paint);
      }
      catch( Throwable e )
      {
        e.printStackTrace();
      }
    }
  }
  public void drawImage(IImage image, int x, int y, int anchor)
  {
    int iw = image.getWidth();
    int ih = image.getHeight();    
    if (subClip(x, y, iw, ih))
    {
      try
      {
       Bitmap img = (Bitmap)image.getImage();
        m_g.drawBitmap(img,x,y,m_paint);
      }
      catch( Throwable e )
      {
        e.printStackTrace();
      }
    }
  }

  public void _drawSubimage(IImage image, int sx, int sy, int sw, int sh,
                                  int dx, int dy)
  {
  	Rect src = new Rect(sx,sy,sx+sw,sy+sh);
  	Rect dst = new Rect(dx,dy,dx+sw,dy+sh);
		m_g.drawBitmap((Bitmap)image.getImage(),src,dst, m_paint);


  }
  public void _drawSubimage(IImage image,int sx, int sy, int sw, int sh,
                                  int dx, int dy,int transform)
  {
    // The index looks up TRANSFORM, so any value outside 0..7 throws before drawing. Only a FLIP_Y
    // entry changes the output.
    if (TRANSFORM[transform] == TRANS_NONE)
    {
      _drawSubimage(image, sx, sy, sw, sh, dx, dy);
    }
    else
    if (TRANSFORM[transform] == TRANS_FLIP_Y)
    {
	  // mirror horizontally around the destination rectangle
	  Matrix m = new Matrix();
	  m.setScale(-1, 1);
	  // After scaling by -1, translating by 2*dx+sw maps x to 2*dx+sw-x, which swaps the two edges
	  // of the destination. For dx=10 and sw=20, x=10 maps to 30 and x=30 maps to 10.
	  m.postTranslate(dx * 2 + sw, 0);
	  // save and restore keep the mirror matrix from affecting later drawing.
	  m_g.save();
	  m_g.concat(m);
	  _drawSubimage(image, sx, sy, sw, sh, dx, dy);
	  m_g.restore();
      }
    }

public void drawSubimage( IImage image,int sx, int sy, int sw, int sh,
     int dx, int dy)
{
   if (subClip(dx, dy, sw, sh))
   {
         _drawSubimage(image, sx, sy, sw, sh, dx, dy);
  }
}
public void drawSubimage( IImage image,int sx, int sy, int sw, int sh,
     int dx, int dy,int transform)
{
  if (subClip(dx, dy, sw, sh))
  {
      _drawSubimage(image, sx, sy, sw, sh, dx, dy, transform);
  }
}
  public void drawTiledHorz(IImage image, int sx, int sy, int sw, int sh,
   int dx, int dw, int dy)
  {
    // dw is an end coordinate, not a width, hence the width dw - dx.
    if (subClip(dx, dy, dw - dx, sh))
    {
	_drawTiledHorz(image, sx, sy, sw, sh, dx, dw, dy);
       }
   }
  public void _drawTiledHorz(IImage image, int sx, int sy, int sw, int sh,
        int dx, int dw, int dy)
  {
    try
    {
      if (dx < m_clipX)
      {
        // Skips whole tiles lying left of the clip so tiling starts at most one tile before it.
        // With clipX 50, dx 0 and sw 16, dx advances by 3*16 to 48.
        dx += ((m_clipX - dx) / sw) * sw;
      }
      // A strip lying wholly above or below the clip draws nothing.
      if ((dy + sh <= m_clipY) || (dy > m_clipY2))
      {
        return;
      }
      int back = dy + sh;
      if (back > m_clipY2)
      {
        // Shortens the strip so it does not pass the clip bottom.
        sh -= (back - m_clipY2);
      }
      if (dw > m_clipX2)
      {
        dw = m_clipX2;
      }
      int w = dw - dx;
      if (sw > w)
      {
        // When the span is narrower than a tile, the tile is centred by skipping half the excess
        // in the source. For sw 16 and span 10, sx moves by 3.
        sx += (sw - w) / 2;
      }
      else
      {
        w = sw;
      }
      _drawSubimage(image, sx, sy, w, sh, dx, dy);
      int x2 = dx + w;
      // If the first tile still starts left of the clip, a second tile is drawn right after it,
      // capped to the width remaining from clipX to dw.
      if (dx < m_clipX)
      {
        int wleft = dw - m_clipX;
        if (w > wleft)
        {
          w = wleft;
        }
        _drawSubimage(image, sx, sy, w, sh, x2, dy);
        x2 += w;
        dx = m_clipX;
      }
      // draws whole tiles over the remaining span
      while (x2 < dw)
      {
        // The last tile is cut to whatever span remains before dw.
        w = sw <= (dw - x2) ? sw : (dw - x2);
        _drawSubimage(image, sx, sy, w, sh, x2, dy);
        x2 += w;
      }
    }
    catch (Exception el)
    {
      el.printStackTrace();
    }
  }
  public void drawTiledVert(IImage image, int sx, int sy, int sw, int sh,
                                  int dx, int dy, int dh)
  {
    // dh is an end coordinate, so the height passed is dh - dy. This mirrors drawTiledHorz along
    // the y axis.
    if (subClip(dx, dy, sw, dh - dy))
    {
	_drawTiledVert(image, sx, sy, sw, sh, dx, dy, dh);
       }
  }

  public void _drawTiledVert(IImage image, int sx, int sy, int sw, int sh,
                           int dx, int dy, int dh)
  {
    try
    {
      if (dy < m_clipY)
      {
        // Skips whole tile rows lying above the clip, rounding down so the first drawn row may
        // straddle clipY.
        dy += ((m_clipY - dy) / sh) * sh;
      }
      if ((dx + sw <= m_clipX) || (dx > m_clipX2))
      {
        return;
      }
      int back = dx + sw;
      if (back > m_clipX2)
      {
        sw -= (back - m_clipX2);
      }
      if (dh > m_clipY2)
      {
        dh = m_clipY2;
      }
      int h = dh - dy;
      if (sh > h)
      {
        // A span shorter than a tile shows the tile's vertical centre.
        sy += (sh - h) / 2;
      }
      else
      {
        h = sh;
      }
      _drawSubimage(image, sx, sy, sw, h, dx, dy);
      int y2 = dy + h;
      // A first tile straddling the clip top is followed at once by one more, capped to the height
      // left from clipY to dh.
      if (dy < m_clipY)
      {
        int hleft = dh - m_clipY;
        if (h > hleft)
        {
          h = hleft;
        }
        _drawSubimage(image, sx, sy, sw, h, dx, y2);
        y2 += h;
        dy = m_clipY;
      }
      // draws whole tiles over the remaining span
      while (y2 < dh)
      {
        h = sh <= (dh - y2) ? sh : (dh - y2);
        _drawSubimage(image, sx, sy, sw, h, dx, y2);
        y2 += h;
      }
    }
    catch (Exception el)
    {
      el.printStackTrace();
    }	
  }
  public void drawTiled(IImage image, int sx, int sy, int sw, int sh,
                              int dx, int dw, int dy, int dh) 
 	{
    // dw and dh are end coordinates of the tiled area.
    if (subClip(dx, dy, dw - dx, dh - dy))
    {
	_drawTiled(image, sx, sy, sw, sh, dx, dw, dy, dh);
       }
  }

   public void _drawTiled(IImage image, int sx, int sy, int sw, int sh,
                              int dx, int dw, int dy, int dh)
   {
    try
    {
      // clipX and clipY are local copies. Further down they are set to the start of the area
      // actually covered.
      int clipX = m_clipX;
      if (dx < clipX)
      {
        dx += ((clipX - dx) / sw) * sw;
      }
      int clipY = m_clipY;
      if (dy < clipY)
      {
        dy += ((clipY - dy) / sh) * sh;
      }
      if ((dx + sw <= m_clipX) || (dx > m_clipX2) ||
          (dy + sh <= m_clipY) || (dy > m_clipY2))
      {
        return;
      }
      if (dw > m_clipX2)
      {
        dw = m_clipX2;
      }
      if (dh > m_clipY2)
      {
        dh = m_clipY2;
      }
      int w = dw - dx;
      int h = dh - dy;
      // Unlike the one-axis versions, sw itself is narrowed and centred here, so every later
      // column uses this narrowed width.
      if (sw > w)
      {
        sx += (sw - w) / 2;
        sw = w;
      }
      if (sh > h)
      {
        sy += (sh - h) / 2;
      }
      else
      {
        h = sh;
      }
      _drawSubimage(image, sx, sy, sw, h, dx, dy);
      int x2 = dx + sw;
      int y2 = dy + h;
      // When the first tile straddles the clip's left edge, a second column is drawn beside it,
      // and also on the second row when that row is added.
      boolean clipx = dx < clipX;
      if (clipx)
      {
        w = dw - clipX;
        if (w > 0)
        {
          _drawSubimage(image, sx, sy, sw, h, dx + sw, dy);
        }
        x2 += sw;
      }
      else
      {
        clipX = dx;
      }
      // A first row straddling the clip top gets a second row below it, so y2 then marks the end
      // of two rows.
      if (dy < clipY)
      {
        if (dh - clipY > 0)
        {
          _drawSubimage(image, sx, sy, sw, h, dx, dy + h);
          if ((clipx) && (w > 0))
          {
            _drawSubimage(image, sx, sy, sw, h, dx + sw, dy + h);
          }
        }
        y2 += h;
      }
      else
      {
        clipY = dy;
      }
      if (clipX < 0)
      {
        clipX = 0;
      }
      if (clipY < 0)
      {
        clipY = 0;
      }
      // draws the remaining columns over the rows drawn so far, then the remaining rows
      while (x2 < dw)
      {
        w = sw <= (dw - x2) ? sw : (dw - x2);
        for (int ty = dy; ty < y2; ty += h)
          _drawSubimage(image, sx, sy, w, h, x2, ty);
        x2 += w;
      }
      while (y2 < dh)
      {
        h = sh <= (dh - y2) ? sh : (dh - y2);
        for (int tx = dx; tx < dw; tx += sw)
          _drawSubimage(image, sx, sy, dw - tx < sw ? dw - tx : sw, h, tx, y2);
        y2 += h;
      }
    }
    catch (Exception el)
    {
      el.printStackTrace();
    }
  }
  public void tileImageSafe(IImage image, int x1, int y1, int x2, int y2)
  {
    // x2 and y2 are end coordinates. Whole bitmap-sized tiles are laid from (x1, y1), and the
    // canvas sub-clip trims those crossing the area's edges.
    if (subClip(x1, y1, x2 - x1, y2 - y1))
    {
     Bitmap src = (Bitmap)image.getImage();
      int w = src.getWidth();
      int h = src.getHeight();
      for (int x = x1; x < x2; x += w)
      {
        // Tiles lying wholly outside the main clip are not drawn.
        if (x + w >= m_clipX && x < m_clipX2)
        {
          for (int y = y1; y < y2; y += h)
          {
            if (y + h >= m_clipY && y < m_clipY2)
            {
                  _drawImage(image, x, y);
            }
          }
        }
      }
    }
  }
	  public void drawHalfVisible(IImage picture,int x, int y)
	  {
			 // The picture is drawn, then a new bitmap of the same size is drawn over it at alpha
			 // 0x80. Alpha is then reset to 255 because the paint is shared.
			 _drawImage(picture,x,y);
		Bitmap e = Bitmap.createBitmap(picture.getWidth(),picture.getHeight(),Bitmap.Config.RGB_565);
			m_paint.setAlpha(0x80);
			m_g.drawBitmap(e,x,y, m_paint);
			m_paint.setAlpha(255);

	  }
	  public void drawThirdVisible(IImage picture,int x, int y)
	  {

			 _drawImage(picture,x,y);
		Bitmap e = Bitmap.createBitmap(picture.getWidth(),picture.getHeight(),Bitmap.Config.RGB_565);
			// Same as drawHalfVisible, but the overlay is drawn at alpha 0xC0.
			m_paint.setAlpha(0xC0);
			m_g.drawBitmap(e,x,y, m_paint);
			m_paint.setAlpha(255);
	  }
	  public void drawQuadVisible(IImage picture,int x, int y)
	  {
			 _drawImage(picture,x,y);
		Bitmap e = Bitmap.createBitmap(picture.getWidth(),picture.getHeight(),Bitmap.Config.RGB_565);
			// Same as drawHalfVisible, but the overlay is drawn at alpha 0xE0.
			m_paint.setAlpha(0xE0);
			m_g.drawBitmap(e,x,y, m_paint);
			m_paint.setAlpha(255);
	  }
	  public void drawDropdownMenuShadow(IImage src,int x, int y,int cx, int cy,int w, int h)
	  {
		// The excluded area spans columns cx..cx2 and rows cy..cy2 of the source image, whose
		// pixels are read row by row through a single running index i.
		int cx2=cx+w,cy2=cy+h;
		int data[]= src.getARGB();
		int src_w=src.getWidth(),src_h=src.getHeight();
	
		// darkens every pixel outside the (cx, cy, w, h) area
		int i=0, x1,y1;
		for( y1=0 ; y1<src_h; y1++)
			if(y1>=cy && y1<cy2)
			{
				// Each channel is masked to its top six bits and the whole word shifted right by
				// 2, quartering every channel while alpha is kept. The mask stops bits sliding
				// into the next channel, so 0xFF804020 becomes 0xFF201008.
				for(x1=0; x1<cx; ++x1,++i)
					data[i] =  (data[i] & 0xFF000000) | 
							((((data[i] & 0x00FC0000)      
							| (data[i] & 0x0000FC00)      
							| (data[i] & 0x000000FC)) >> 2) & 0x00FFFFFF);
				// Steps over the w pixels of the excluded area in this row. This assumes cx+w does
				// not pass src_w, or i loses its row alignment.
				i+=w;
				for(x1=cx2; x1<src_w; ++x1,++i)
					data[i] =  (data[i] & 0xFF000000) | 
							((((data[i] & 0x00FC0000)      
							| (data[i] & 0x0000FC00)      
							| (data[i] & 0x000000FC)) >> 2) & 0x00FFFFFF);
			}
			else
				for(x1=0; x1<src_w; ++x1,++i)
					data[i] =  (data[i] & 0xFF000000) | 
							((((data[i] & 0x00FC0000)      
							| (data[i] & 0x0000FC00)      
							| (data[i] & 0x000000FC)) >> 2) & 0x00FFFFFF);
		// Clips the canvas to the image's box at (x, y).
		subClip(x, y, src_w, src_h);
	  }
		public int getFrame()
		{
			return m_frmae;
		}
		public void nextFrame()
		{
			// Callers advance this counter; it is only read back through getFrame.
			m_frmae++;			
		}
		public boolean hasCopyCollisions()
		{
			return true;
		}
}
