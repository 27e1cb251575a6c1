/*
 * Adapts an Android Canvas to the client IGraphics drawing interface. set binds a Canvas and its
 * size, and must run before any clip or drawing call, because those use the canvas it stores.
 * Clipping has two levels: a main clip clamped to the canvas, and a sub-clip that subClip sets to
 * the intersection of a shape's bounds with the main clip and applies through clipRect with
 * REPLACE. Public draw methods draw only when that intersection is non-empty, while their
 * underscore-prefixed variants draw under whatever clip the canvas already has. Every instance
 * shares one static Paint, so colour, text size and alpha set by one call carry over to the next
 * draw.
 */
package android.impl;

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

class cGraphics implements IGraphics
{
	/**
	 * Shared by all instances. Each shape method sets the style it needs before drawing, but
	 * colour and text size stay as the last caller left them.
	 */
	public static Paint 	m_paint = new Paint();
	private Canvas			m_g;
	/**
	 * Source bitmap read by copyArea. It is null when the one-argument constructor was used.
	 */
	private Bitmap			m_image;
	private int 			m_width;
	private int 			m_height;

	private cPlatform		m_platform;

	/**
	 * Main clip, clamped to the canvas. X2 and Y2 are exclusive right and bottom edges, and W and
	 * H are their differences, which can be zero or negative when the clip is empty.
	 */
	private int   			m_clipX;
	private int   			m_clipY;
	private int 			m_clipX2;
	private int 			m_clipY2;
	private int   			m_clipW;
	private int   			m_clipH;

	// CLIP
	private int 			m_subclipX;
	/**
	 * Last clip applied to the canvas: either the main clip copied by restoreClip or the
	 * intersection computed by subClip. setClip() with no arguments promotes it to the main clip.
	 */
	private int 			m_subclipY;
	private int 			m_subclipW;
	private int 			m_subclipH;

	public static final int TRANS_NONE 		= 0;
	public static final int TRANS_FLIP_X 	= 1;
	public static final int TRANS_FLIP_Y 	= 2;
	public static final int DEF_ANCHOR 		= 0;
	/**
	 * Indexed by the trans argument of _drawSubimage. Only the looked-up modes TRANS_NONE and 2
	 * lead to drawing, and an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int [] TRANSFORM = {0, 0, 2, 0, 0, 0, 0, 0};
	/**
	 * Frame counter, read by getFrame and advanced only by nextFrame.
	 */
	private int	m_frmae;

	public cGraphics (cPlatform platform)
	{
		this.m_platform = platform;
		this.m_image = null;
	}

	public cGraphics (cPlatform platform, Bitmap image)
	{
		this.m_platform = platform;
		this.m_image = image;
	}

	/**
	 * Binds a new canvas and resets the clip to the full width by height. This also calls clipRect
	 * on the new canvas, so earlier clips do not carry over.
	 */
	void set (Canvas g, int width, int height)
	{
		this.m_g = g;
		this.m_width = width;
		this.m_height = height;
		resetClip();
	}

	@Override
	public int width 	() 		{ return m_width; 	}
	@Override
	public int height 	() 		{ return m_height;  }
	@Override
	public int getClipX () 		{ return m_clipX; 	}
	@Override
	public int getClipY () 		{ return m_clipY;  	}
	@Override
	public int getClipW () 		{ return m_clipW;  	}
	@Override
	public int getClipH () 		{ return m_clipH;  	}
	@Override
	public int getClipX2	() 	{ return m_clipX2; 	}
	@Override
	public int getClipY2	() 	{ return m_clipY2;	}

	@Override
	public void setColor (int rgb)
	{
		// Forces the alpha byte to full, so any alpha bits the caller passed are replaced. For
		// example, 0x00336699 becomes 0xFF336699.
		rgb |= (0xFF << 24);
		m_paint.setColor(rgb);
	}

	@Override
	public void resetClip ()
	{
		setClip(0, 0, m_width, m_height);
	}

	@Override
	public void setClip (cBounds bounds)
	{
		setClip(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public boolean setClip (int x, int y, int w, int h)
	{
		// Clamps the rectangle to the canvas. With a width of 320, setClip(-10, 5, 50, 20) gives x
		// 0, y 5, x2 40, y2 25, w 40, h 20. A rectangle lying wholly off the canvas keeps a zero
		// or negative size, and the method returns false.
		int _x1 = x;
		int _y1 = y;
		int _x2 = _x1 + w;
		int _y2 = _y1 + h;

		m_clipX 	= _x1 < 0 ? 0 : _x1;
		m_clipY 	= _y1 < 0 ? 0 : _y1;
		m_clipX2 	= m_width < _x2 ? m_width : _x2;
		m_clipY2 	= m_height < _y2 ? m_height : _y2;
		m_clipW 	= m_clipX2 - m_clipX;
		m_clipH 	= m_clipY2 - m_clipY;
		// Applies the result to the canvas and drops any earlier sub-clip, because restoreClip
		// resets the sub-clip to the main clip.
		restoreClip();

		return m_clipW > 0 && m_clipH > 0;
	}

	@Override
	public void restoreClip ()
	{
		// When the clip is empty, the canvas keeps its previous clip, but the sub-clip still
		// copies the empty values.
		if (m_clipW > 0 && m_clipH > 0)
			m_g.clipRect(m_clipX, m_clipY, m_clipX + m_clipW, m_clipY + m_clipH, Region.Op.REPLACE);

		m_subclipX = m_clipX;
		m_subclipY = m_clipY;
		m_subclipW = m_clipW;
		m_subclipH = m_clipH;
	}

	@Override
	public void setClip ()
	{
		// Reapplies the current sub-clip as the new main clip, so the narrowing lasts until the
		// next setClip.
		setClip(m_subclipX, m_subclipY, m_subclipW, m_subclipH);
	}

	@Override
	public boolean subClip (int x, int y, int w, int h)
	{
		int _x1 = x;
		int _y1 = y;
		int _x2 = _x1 + w;
		int _y2 = _y1 + h;

		// Intersects with the main clip, not with the previous sub-clip, so nested subClip calls
		// do not narrow each other. With a main clip of (0,0)-(100,100), subClip(90, -5, 20, 20)
		// yields x 90, y 0, w 10, h 15.
		if (m_clipX > _x1) _x1 = m_clipX;
		if (m_clipY > _y1) _y1 = m_clipY;

		if (m_clipX2 < _x2) _x2 = m_clipX2;
		if (m_clipY2 < _y2) _y2 = m_clipY2;

		w = _x2 - _x1;
		h = _y2 - _y1;
		x = _x1;
		y = _y1;

		// The sub-clip fields are stored even when the intersection is empty, so getSubClip
		// reports that empty result while the canvas keeps its earlier clip.
		m_subclipX = _x1;
		m_subclipY = _y1;
		m_subclipW = w;
		m_subclipH = h;

		if (w > 0 & h > 0)
		{
			m_g.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
			return true;
		}
		else
			return false;
	}

	@Override
	public int [] getSubClip (int [] out)
	{
		// Fills the caller's array when one is given, so it can be reused without allocating. It
		// needs at least four entries, written in the order x, y, w, h.
		if (out == null)
			out = new int [] { m_subclipX, m_subclipY, m_subclipW, m_subclipH };
		else
		{
			out[0] = m_subclipX;
			out[1] = m_subclipY;
			out[2] = m_subclipW;
			out[3] = m_subclipH;
		}
		return out;
	}

	@Override
	public int [] getClip (int [] out)
	{
		// Same layout as getSubClip, but reports the main clip.
		if (out == null)
			out = new int [] { m_clipX, m_clipY, m_clipW, m_clipH };
		else
		{
			out[0] = m_clipX;
			out[1] = m_clipY;
			out[2] = m_clipW;
			out[3] = m_clipH;
		}
		return out;
	}

	@Override
	public void setClip (int [] clip)
	{
		setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	@Override
	public void setClip (int [] clip, int x, int y)
	{
		// Offsets only the position of the stored rectangle; its size is kept.
		setClip(clip[0] + x, clip[1] + y, clip[2], clip[3]);
	}

	@Override
	public boolean subClip (cBounds bounds)
	{
		return subClip(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public boolean subClip (int [] clip)
	{
		return subClip(clip[0], clip[1], clip[2], clip[3]);
	}

	@Override
	public boolean subClip (int [] clip, int x, int y)
	{
		return subClip(clip[0] + x, clip[1] + y, clip[2], clip[3]);
	}

	@Override
	public void drawLine (int x1, int y1, int x2, int y2)
	{
		m_g.drawLine(x1, y1, x2, y2, m_paint);
	}

	@Override
	public void drawRect (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w, h))
		{
			m_paint.setStyle(Paint.Style.STROKE);
			// The right and bottom edges lie at x1+w-1 and y1+h-1, so the outline stays inside the
			// w by h area that subClip checked.
			m_g.drawRect(x1, y1, x1 + w - 1, y1 + h - 1, m_paint);
		}
	}

	@Override
	public void drawRoundRect (int x1, int y1, int w, int h, int rx, int ry)
	{
		if (subClip(x1, y1, w , h))
		{
			m_paint.setStyle(Paint.Style.STROKE);
			m_g.drawRoundRect(new RectF(x1, y1, x1 + w - 1, y1 + h - 1), rx, ry, m_paint);
		}
	}

	@Override
	public void fillRoundRect (int x1, int y1, int w, int h, int rx, int ry)
	{
		if (subClip(x1, y1, w, h))
		{
			// Fills and strokes the same inset rectangle that drawRoundRect outlines.
			m_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			m_g.drawRoundRect(new RectF(x1, y1, x1 + w - 1, y1 + h - 1), rx, ry, m_paint);
		}
	}

	@Override
	public void fillRect ()
	{
		// Fills the whole canvas, still limited by the main clip through subClip.
		fillRect(0, 0, m_width, m_height);
	}

	@Override
	public void _fillRect (int x1, int y1, int w, int h)
	{
		// Draws with no clip check. The right edge x1+w is exclusive, so the fill is exactly w
		// pixels wide, unlike the outline methods that stop at w-1.
		m_paint.setStyle(Paint.Style.FILL);
		m_g.drawRect(x1, y1, x1 + w, y1 + h, m_paint);
	}

	@Override
	public void fillRect (cBounds bounds)
	{
		fillRect(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public void fillRect (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w, h))
			_fillRect(x1, y1, w, h);
	}

	@Override
	public void fillRectOut(cBounds bounds)
	{
		fillRectOut(bounds.x, bounds.y, bounds.w, bounds.h);
	}

	@Override
	public void fillRectOut(int x, int y, int w, int h)
	{
		// Fills the four bands of the main clip that lie around the rectangle: the top and bottom
		// span the full clip width, and the left and right bands match its height. With a clip of
		// (0,0,100,100) and a rectangle of (20,30,40,10), the bands are (0,0,100,30),
		// (0,30,20,10), (60,30,40,10) and (0,40,100,60). Bands with no area are skipped by
		// fillRect's subClip check.
		fillRect(m_clipX, m_clipY, m_clipW, y - m_clipY);
		fillRect(m_clipX, y, x - m_clipX, h);
		fillRect(x + w, y, m_clipX2 - (x + w), h);
		fillRect(m_clipX, y + h, m_clipW, m_clipY2 - (y + h));
	}

	@Override
	public void _drawTriangle (int x1, int y1, int x2, int y2, int x3, int y3)
	{
		// This widens the clip back to the main clip, so a triangle is never cut by the
		// sub-clip set by the caller.
		restoreClip();

		m_paint.setStyle(Paint.Style.STROKE);
		// A new Path is built on each call and returns to its first vertex to outline the
		// triangle.
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);

		m_g.drawPath(path, m_paint);
	}

	@Override
	public void _drawArrowUp (int x1, int y1, int w, int h)
	{
		// The base runs along the bottom edge and the apex sits at the top middle. w/2 truncates,
		// so w 9 puts the apex at x1+4.
		_drawTriangle(x1, y1 + h, x1 + w / 2, y1, x1 + w, y1 + h);
	}

	@Override
	public void drawArrowUp (int x1, int y1, int w, int h)
	{
		// The bounds grow by one pixel because the vertices lie on x1+w and y1+h, and the stroke
		// along those far edges must fall inside the sub-clip.
		if (subClip(x1, y1, w + 1, h + 1))
			_drawArrowUp(x1, y1, w, h);
	}

	@Override
	public void _drawArrowDown (int x1, int y1, int w, int h)
	{
		// The base runs along the top edge and the apex sits at the bottom middle.
		_drawTriangle(x1, y1, x1 + w / 2, y1 + h, x1 + w, y1);
	}

	@Override
	public void drawArrowDown (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w + 1, h + 1))
			_drawArrowDown(x1, y1, w, h);
	}

	@Override
	public void _drawArrowLeft (int x1, int y1, int w, int h)
	{
		// The apex sits at the left middle and the base runs down the right edge.
		_drawTriangle(x1 + w, y1, x1, y1 + h / 2, x1 + w, y1 + h);
	}

	@Override
	public void drawArrowLeft (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w, h))
			_drawArrowLeft(x1, y1, w, h);
	}

	@Override
	public void _drawArrowRight (int x1, int y1, int w, int h)
	{
		// The apex sits at the right middle and the base runs down the left edge.
		_drawTriangle(x1, y1, x1 + w, y1 + h / 2, x1, y1 + h);
	}

	@Override
	public void drawArrowRight (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w, h))
			_drawArrowRight(x1, y1, w, h);
	}

	/**
	 * Unlike _drawTriangle, this does not call restoreClip, so the fill stays within whatever clip
	 * is on the canvas, such as the sub-clip set by the fill methods.
	 */
	public void _fillTriangle (int x0, int y0, int x1, int y1, int x2, int y2)
	{
		m_paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(x0, y0);
		path.lineTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x0, y0);

		m_g.drawPath(path, m_paint);
	}

	@Override
	public void _fillArrowUp (int x1, int y1, int w, int h)
	{
		_fillTriangle(x1, y1 + h, x1 + w / 2, y1, x1 + w, y1 + h);
		// The outline is drawn after the fill. Because _drawTriangle calls restoreClip, the
		// outline is clipped only by the main clip, and the sub-clip is gone once this returns.
		_drawArrowUp(x1, y1, w, h);
	}

	@Override
	public void fillArrowUp (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w + 1, h + 1))
			_fillArrowUp(x1, y1, w, h);
	}

	@Override
	public void _fillArrowDown (int x1, int y1, int w, int h)
	{
		_fillTriangle(x1, y1, x1 + w / 2, y1 + h, x1 + w, y1);
		_drawArrowDown(x1, y1, w, h);
	}

	@Override
	public void fillArrowDown (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w + 1, h + 1))
			_fillArrowDown(x1, y1, w, h);
	}

	@Override
	public void _fillArrowLeft (int x1, int y1, int w, int h)
	{
		_fillTriangle(x1 + w, y1, x1, y1 + h / 2, x1 + w, y1 + h);
		_drawArrowLeft(x1, y1, w, h);
	}

	@Override
	public void fillArrowLeft (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w + 1, h + 1))
			_fillArrowLeft(x1, y1, w, h);
	}

	@Override
	public void _fillArrowRight (int x1, int y1, int w, int h)
	{
		_fillTriangle(x1, y1, x1 + w, y1 + h / 2, x1, y1 + h);
		_drawArrowRight(x1, y1, w, h);
	}

	@Override
	public void fillArrowRight (int x1, int y1, int w, int h)
	{
		if (subClip(x1, y1, w + 1, h + 1))
			_fillArrowRight(x1, y1, w, h);
	}

	@Override
	public void drawArc (int x1, int y1, int w, int h, int startAngle, int arcAngle)
	{
		m_paint.setStyle(Paint.Style.STROKE);
		// No clip check is done. Canvas angles are in degrees from the three o'clock position,
		// running clockwise. useCenter false gives an open arc, while fillArc passes true to close
		// it into a wedge.
		m_g.drawArc(new RectF(x1, y1, x1 + w, y1 + h), startAngle, arcAngle, false, m_paint);
	}

	@Override
	public void fillArc (int x1, int y1, int w, int h, int startAngle, int arcAngle)
	{
		m_paint.setStyle(Paint.Style.FILL);
		m_g.drawArc(new RectF(x1, y1, x1 + w, y1 + h), startAngle, arcAngle, true, m_paint);
	}

	@Override
	public void drawEllipse (int xCenter, int yCenter, int xRadius, int yRadius)
	{
		// An ellipse with radii 10 by 5 at (50,50) becomes a box at (40,45), 20 by 10 in size,
		// with corner radii 20 and 10. drawRoundRect then ends that box at x 59, y 54.
		drawRoundRect(xCenter - xRadius, yCenter - yRadius, xRadius * 2, yRadius * 2, xRadius * 2, yRadius * 2);
	}

	@Override
	public void fillEllipse (int xCenter, int yCenter, int xRadius, int yRadius)
	{
		fillRoundRect(xCenter - xRadius, yCenter - yRadius, xRadius * 2, yRadius * 2, xRadius * 2, yRadius * 2);
	}

	@Override
	public void copyArea (int x1, int y1, int w, int h, int x2, int y2)
	{
		// Reads from m_image and draws onto the canvas. Source and target are both w by h, so
		// nothing is scaled.
		Rect source = new Rect(x1, y1, x1 + w, y1 + h);
		Rect target = new Rect(x2, y2, x2 + w, y2 + h);
		m_g.drawBitmap(m_image, source, target, m_paint);
	}

	@Override
	public int fontHeight ()
	{
		// The float text size is truncated, so 14.6 gives 14.
		return (int) m_paint.getTextSize();
	}

	@Override
	public void drawString (String message, int x, int y)
	{
		// With Canvas.drawText, y is the text baseline, not its top.
		m_g.drawText(message, x, y, m_paint);
	}

	@Override
	public void _drawImage (IImage image, int x, int y, int anchor)
	{
		// The anchor is not used; the image's top-left corner goes at x,y. Any failure, such as
		// getImage returning something other than a Bitmap, is printed and drawing continues.
		try
		{
			m_g.drawBitmap((Bitmap) image.getImage(), x, y, m_paint);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void _drawImage (IImage image, int x, int y)
	{
		try
		{
			m_g.drawBitmap((Bitmap) image.getImage(), x, y, m_paint);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void drawImage (IImage image, int x, int y)
	{
		drawImage(image, x, y, DEF_ANCHOR);
	}

	@Override
	public void drawImage (IImage image, int x, int y, int anchor)
	{
		// The sub-clip is the image's full size at x,y, so the draw is skipped when none of it
		// falls inside the main clip.
		if (subClip(x, y, image.getWidth(), image.getHeight()))
		{
			try
			{
				m_g.drawBitmap((Bitmap) image.getImage(), x, y, m_paint);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	@Override
	public void _drawSubimage (IImage image, int srcX, int srcY, int srcW, int srcH, int desX, int desY)
	{
		Rect source = new Rect(srcX, srcY, srcX + srcW, srcY + srcH);
		// The target has the same size as the source, so the region is copied without scaling.
		Rect target = new Rect(desX, desY, desX + srcW, desY + srcH);
		m_g.drawBitmap((Bitmap) image.getImage(), source, target, m_paint);
	}

	@Override
	public void _drawSubimage (IImage image, int srcX, int srcY, int srcW, int srcH, int desX, int desY, int trans)
	{
		if (TRANSFORM[trans] == TRANS_NONE)
		{
			_drawSubimage(image, srcX, srcY, srcW, srcH, desX, desY);
		}
		else if (TRANSFORM[trans] == 2)
		{
			// mirror horizontally around the target area
			Matrix matrix = new Matrix();
			// Scaling by -1 maps x to -x, and the shift of 2*desX+srcW maps the target span back
			// onto itself reversed. With desX 10 and srcW 4, x 10 maps to 14 and x 14 maps to 10.
			// save and restore keep the matrix from affecting later draws.
			matrix.setScale(-1, 1);
			matrix.postTranslate(desX * 2 + srcW, 0);
			m_g.save();
			m_g.concat(matrix);
			_drawSubimage(image, srcX, srcY, srcW, srcH, desX, desY);
			m_g.restore();
		}
	}

	@Override
	public void drawSubimage (IImage image, int sx, int sy, int sw, int sh, int dx, int dy)
	{
		// The clip is checked against the destination position using the source size.
		if (subClip(dx, dy, sw, sh))
			_drawSubimage(image, sx, sy, sw, sh, dx, dy);
	}

	@Override
	public void drawSubimage (IImage image, int srcX, int srcY, int srcW, int srcH, int desX, int desY, int trans)
	{
		if (subClip(desX, desY, srcW, srcH))
			_drawSubimage(image, srcX, srcY, srcW, srcH, desX, desY, trans);
	}

	public void drawTiledHorz (IImage image, int sx, int sy, int sw, int sh, int x1, int x2, int y)
	{
		if (subClip(x1, y, x2 - x1, sh))
			_drawTiledHorz(image, sx, sy, sw, sh, x1, x2, y);
	}

	public void _drawTiledHorz (IImage image, int sx, int sy, int sw, int sh, int x1, int x2, int y)
	{
		try
		{
			int startX, display, iterate;

			// When the strip starts left of the clip, x1 moves right by whole multiples of sh. For
			// example, x1 -25 with a clip left of 0 and sh 10 gives x1 -5.
			if (x1 < m_clipX)
				x1 += (m_clipX - x1) / sh * sh;
			// Draws only when the strip overlaps the main clip vertically, and trims the tile
			// height at the clip bottom.
			if (y + sh > m_clipY && y <= m_clipY2)
			{
				if (y + sh > m_clipY2)
					sh -= y + sh - m_clipY2;
				if (x2 > m_clipX2)
					x2 = m_clipX2;
				display = x2 - x1;
				// A tile wider than the strip is narrowed to the strip and taken from the middle
				// of the source. With sw 20 and display 12, sx moves by 4 and sw becomes 12.
				if (sw > display)
				{
					sx += (sw - display) / 2;
					sw = display;
				}
				_drawSubimage(image, sx, sy, sw, sh, x1, y);
				startX = x1 + sw;
				// While still left of the clip, a second tile is drawn right after the first, its
				// width limited to the span from the clip's left edge to x2.
				if (x1 < m_clipX)
				{
					display = x2 - m_clipX;
					if (sw > display)
						sw = display;
					_drawSubimage(image, sx, sy, sw, sh, startX, y);
					startX += sw;
					x1 = m_clipX;
				}
				// draws the remaining tiles
				while (startX < x2)
				{
					// The last tile is cut to the remaining width so nothing lands past x2. With
					// sw 16, startX 40 and x2 50, it draws 10 pixels.
					iterate = sw;
					display = x2 - startX;
					if (iterate > display)
						iterate = display;
					_drawSubimage(image, sx, sy, iterate, sh, startX, y);
					startX += iterate;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void drawTiledVert (IImage image, int sx, int sy, int sw, int sh, int x1, int y1, int y2)
	{
		if (subClip(x1, y1, sw, y2 - y1))
			_drawTiledVert(image, sx, sy, sw, sh, x1, y1, y2);
	}

	public void _drawTiledVert (IImage image, int sx, int sy, int sw, int sh, int x1, int y1, int y2)
	{
		try
		{
			int startY, display, iterate;

			// This is the vertical mirror of _drawTiledHorz: y1 moves down by whole multiples of
			// sh toward the clip top.
			if (y1 < m_clipY)
				y1 += (m_clipY - y1) / sh * sh;
			if (x1 + sw > m_clipX && x1 <= m_clipX2)
			{
				if (x1 + sw > m_clipX2)
					sw -= x1 + sw - m_clipX2;
				if (y2 > m_clipY2)
					y2 = m_clipY2;
				display = y2 - y1;
				if (sh > display)
				{
					// A tile taller than the strip is taken from the middle of the source, at the
					// strip height.
					sy += (sh - display) / 2;
					sh = display;
				}
				_drawSubimage(image, sx, sy, sw, sh, x1, y1);
				startY = y1 + sh;
				if (y1 < m_clipY)
				{
					display = y2 - m_clipY;
					if (sh > display)
						sh = display;
					_drawSubimage(image, sx, sy, sw, sh, x1, startY);
					startY += sh;
					y1 = m_clipY;
				}
				// draws the remaining tiles
				while (startY < y2)
				{
					// The last tile is cut so nothing lands below y2.
					iterate = sh;
					display = y2 - startY;
					if (iterate > display)
						iterate = display;
					_drawSubimage(image, sx, sy, sw, iterate, x1, startY);
					startY += iterate;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void drawTiled (IImage image, int sx, int sy, int sw, int sh, int x1, int x2, int y1, int y2)
	{
		if (subClip(x1, y1, x2 - x1, y2 - y1))
			_drawTiled(image, sx, sy, sw, sh, x1, x2, y1, y2);
	}

	public void _drawTiled (IImage image, int sx, int sy, int sw, int sh, int x1, int x2, int y1, int y2)
	{
		try
		{
			int endX, endY;
			int left = m_clipX;
			int top = m_clipY;

			// Both x1 and y1 advance toward the clip edge in whole multiples of sh.
			if (x1 < left)
				x1 += (left - x1) / sh * sh;
			if (y1 < top)
				y1 += (top - y1) / sh * sh;
			// Draws only if the first tile overlaps the main clip on both axes.
			if (x1 + sw > m_clipX && x1 <= m_clipX2 && y1 + sh > m_clipY && y1 <= m_clipY2)
			{
				if (x2 > m_clipX2)
					x2 = m_clipX2;
				if (y2 > m_clipY2)
					y2 = m_clipY2;
				int width = x2 - x1;
				int height = y2 - y1;
				if (sw > width)
				{
					sx += (sw - width) / 2;
					sw = width;
				}
				if (sh > height)
				{
					sy += (sh - height) / 2;
					sh = height;
				}
				_drawSubimage(image, sx, sy, sw, sh, x1, y1);
				endX = x1 + sw;
				endY = y1 + sh;
				boolean needRightSide = x1 < left;
				if (needRightSide)
				{
					if (x2 - m_clipX > 0)
						_drawSubimage(image, sx, sy, sw, sh, x1 + sw, y1);
					endX += sw;
				}
				else
					left = x1;
				if (y1 < top)
				{
					if (y2 - top > 0)
					{
						_drawSubimage(image, sx, sy, sw, sh, x1, y1 + sh);
						if (needRightSide)
						{
							if (x2 - m_clipX > 0)
								_drawSubimage(image, sx, sy, sw, sh, x1 + sw, y1 + sh);
						}
					}
					endY += sh;
				}
				else
					top = y1;
				left = left < 0 ? 0 : left;
				top = top < 0 ? 0 : top;
				// draws the remaining tiles
				while (endX < x2)
				{
					int value1 = sw;
					int value2 = x2 - endX;
					int po = value1 > value2 ? value2 : value1;
					for (int ty = y1; ty < endY; ty += sh)
						_drawSubimage(image, sx, sy, po, sh, endX, ty);
					endX += po;
				}
				while (endY < y2)
				{
					int value1 = sh;
					int value2 = y2 - endY;
					int po = value1 > value2 ? value2 : value1;
					for (int tx = x1; tx < x2; tx += sw)
						_drawSubimage(image, sx, sy, x2 - tx < sw ? x2 - tx : sw, po, tx, endY);
					endY += po;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void tileImageSafe (IImage image, int x1, int y1, int x2, int y2)
	{
		if (subClip(x1, y1, x2 - x1, y2 - y1))
		{
			// Tiles the whole bitmap from x1,y1 in steps of its own size. Columns outside the clip
			// sideways are skipped. In each column, rows above the clip are skipped and the loop
			// stops at the first row past the bottom. The last tiles can overrun x2 or y2, but the
			// canvas clip set by subClip cuts them.
			Bitmap bitmap = (Bitmap) image.getImage();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			while (x1 < x2)
			{
				if (x1 + width >= m_clipX && x1 < m_clipX2)
				{
					int temp = y1;
					while (temp < y2)
					{
						if (temp + height >= m_clipY)
						{
							if (temp >= m_clipY2)
								break;
							_drawImage(image, x1, temp);
						}
						temp += height;
					}
				}
				x1 = x1 + width;
			}
		}
	}

	public void drawHalfVisible (IImage image, int x, int y)
	{
		_drawImage(image, x, y);
		// A new bitmap of the image's size is drawn over the image at alpha 128 of 255. Alpha is
		// then reset to 255 on the shared paint so later draws stay opaque. No clip check is done.
		Bitmap blend = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
		m_paint.setAlpha(128);
		m_g.drawBitmap(blend, x, y, m_paint);
		m_paint.setAlpha(255);
	}

	public void drawThirdVisible (IImage image, int x, int y)
	{
		_drawImage(image, x, y);
		Bitmap blend = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
		// Same as drawHalfVisible, but the overlay is drawn at alpha 192.
		m_paint.setAlpha(192);
		m_g.drawBitmap(blend, x, y, m_paint);
		m_paint.setAlpha(255);
	}

	public void drawQuadVisible (IImage image, int x, int y)
	{
		_drawImage(image, x, y);
		Bitmap blend = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.RGB_565);
		// Same as drawHalfVisible, but the overlay is drawn at alpha 224.
		m_paint.setAlpha(224);
		m_g.drawBitmap(blend, x, y, m_paint);
		m_paint.setAlpha(255);
	}

	public void drawDropdownMenuShadow (IImage image, int wx, int wy, int ww, int wh, int mx, int my)
	{
		// center1 is the column where shading resumes in the middle rows, and center2 is the row
		// where those middle rows end.
		int center1 = mx + ww;
		int center2 = my + wh;
		// leng walks the array one pixel at a time, width pixels per row, so the array is read row
		// by row.
		int[] pixel = image.getARGB();
		int leng = 0;
		int width = image.getWidth();
		int height = image.getHeight();
		for (int yPos = 0; yPos < height; ++yPos)
		{
			// Rows from wh up to my+wh shade only their first ww pixels and the pixels from
			// center1 onward. The mx pixels in between are skipped, and every other row is shaded
			// in full.
			boolean inCenter = (yPos >= wh && yPos < center2);
			if (inCenter)
			{
				for (int xPos = 0; xPos < ww; ++xPos, ++leng)
				{
					// Keeps the alpha byte and quarters each colour channel. The mask first clears
					// the low two bits of each channel so the shift does not carry bits into the
					// next channel. For example, 0xFF808080 becomes 0xFF202020.
					pixel[leng] = pixel[leng] & -16777216 | (pixel[leng] & 16579836) >> 2;
				}
				// the middle part of the row stays unshaded
				leng += mx;
				for (int xPos = center1; xPos < width; ++xPos, ++leng)
				{
					pixel[leng] = pixel[leng] & -16777216 | (pixel[leng] & 16579836) >> 2;
				}
			}
			else
			{
				for (int xPos = 0; xPos < width; ++xPos, ++leng)
				{
					pixel[leng] = pixel[leng] & -16777216 | (pixel[leng] & 16579836) >> 2;
				}
			}
		}
		if (subClip(wx, wy, width, height))
		{
		}
	}

	@Override
	public int getFrame ()
	{
		return m_frmae;
	}

	@Override
	public void nextFrame ()
	{
		m_frmae++;
	}

	@Override
	public boolean hasCopyCollisions ()
	{
		// Always reports true, whatever the canvas holds.
		return true;
	}
}
