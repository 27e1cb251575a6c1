/*
 * Adapts an Android Canvas to the client IGraphics drawing calls: shapes, text, bitmaps,
 * sub-images and tiled fills. set() must run before any drawing, because it attaches the canvas
 * and surface size and applies a full-surface clip. Clipping has two levels. The main clip
 * (setClip) is clamped to the surface, and the subclip (subClip) is clamped to the main clip. Most
 * public draw methods first subclip to their own bounds, draw only when that area is non-empty,
 * and leave that subclip active on the canvas. The underscore variants draw under whatever clip is
 * already set. One static Paint carries colour, style and alpha for every instance, so each method
 * sets the style it needs before drawing.
 */
package android.impl.poker_release1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;

import client.IGraphics;
import client.IImage;

import alroLia.common.struc.cBounds;

class cGraphics implements IGraphics 
{
	private Canvas m_g;
	/**
	 * Shared by all instances, so a colour, style or alpha set through one instance stays in
	 * effect for the next draw on any instance.
	 */
	public static Paint m_paint = new Paint();
	/**
	 * Source bitmap for copyArea; it stays null when the one-argument constructor is used.
	 */
	private Bitmap m_image;
	public static final int DEF_ANCHOR = 0;

	// image flippings
	public static final int TRANS_NONE = 0;
	public static final int TRANS_FLIP_X = 1;
	public static final int TRANS_FLIP_Y = 2;
	/**
	 * Indexed by the transform argument of _drawSubimage. An entry of 0 draws plainly and an entry
	 * of 2 mirrors horizontally; an index outside 0..7 throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] TRANSFORM = { 0, 0, 2, 0, 0, 0, 0, 0 };

	/**
	 * Surface size given to set(); it is the upper bound for every main clip.
	 */
	private int m_width, m_height;
	// clip values
	private int m_clipX, m_clipY, m_clipW, m_clipH, m_clipX2, m_clipY2;
	// clip values set via subClip*()
	private int m_subclipX, m_subclipY, m_subclipW, m_subclipH;
	/**
	 * Counter advanced by nextFrame and read by getFrame; no drawing method here reads it.
	 */
	private int m_frmae;
	private cPlatform m_platform;

	public cGraphics(cPlatform platform) 
	{
		m_platform = platform;
		m_image = null;
	}

	public cGraphics(cPlatform platform, Bitmap image) 
	{
		m_platform = platform;
		m_image = image;
	}
	
	/**
	 * m_g is null until this runs, so every draw or clip call depends on it. resetClip applies the
	 * full-surface clip to the new canvas and resets the subclip.
	 */
	void set(Canvas g, int w, int h)
	{
		m_g = g;
		m_width = w;
		m_height = h;
		resetClip();
	}

	public int width() 
	{
		return m_width;
	}

	public int height() 
	{
		return m_height;
	}

	public int getClipX() 
	{
		return m_clipX;
	}

	public int getClipY() 
	{
		return m_clipY;
	}

	public int getClipW() 
	{
		return m_clipW;
	}

	public int getClipH() 
	{
		return m_clipH;
	}

	public int getClipX2() 
	{
		return m_clipX2;
	}

	public int getClipY2() 
	{
		return m_clipY2;
	}

	public void setColor(int color) 
	{
		// Forces full opacity by OR-ing in 0xFF000000, so any alpha bits in color are overwritten,
		// e.g. 0x336699 becomes 0xFF336699.
		m_paint.setColor(0xFF000000 | color);

	}

	public void resetClip() 
	{
		setClip(0, 0, m_width, m_height);
	}

	public void setClip(cBounds clip) 
	{
		setClip(clip.x, clip.y, clip.w, clip.h);
	}

	/**
	 * Clamps the rectangle to the surface. x2 and y2 come from the unclamped origin, so width 30,
	 * x = -10, w = 50 gives clipX 0, clipX2 = min(30, 40) = 30 and clipW 30. Returns false when
	 * the result is empty; zero or negative sizes are still stored.
	 */
	public boolean setClip(int x, int y, int width, int height) 
	{
		// bounds check
		int x2 = x + width;
		int y2 = y + height;
		m_clipX = x < 0 ? 0 : x;
		m_clipY = y < 0 ? 0 : y;
		m_clipX2 = m_width < x2 ? m_width : x2;
		m_clipY2 = m_height < y2 ? m_height : y2;
		m_clipW = m_clipX2 - m_clipX;
		m_clipH = m_clipY2 - m_clipY;
		// Pushes the clamped rectangle to the canvas and makes the subclip equal to the new main
		// clip.
		restoreClip();
		return m_clipW > 0 && m_clipH > 0;
	}

	public void restoreClip() 
	{
		// An empty clip is not applied, so the canvas keeps its previous clip while the fields
		// report an empty area.
		if (m_clipW > 0 && m_clipH > 0) 
		{
			// Op.REPLACE makes the canvas clip exactly this rectangle instead of intersecting it
			// with earlier clips.
			m_g.clipRect(m_clipX, m_clipY, m_clipX + m_clipW, m_clipY + m_clipH, Op.REPLACE);
		}
		// reset subclip
		m_subclipX = m_clipX;
		m_subclipY = m_clipY;
		m_subclipW = m_clipW;
		m_subclipH = m_clipH;
	}

	public void setClip() 
	{
		// Promotes the current subclip to the main clip, re-clamped to the surface.
		setClip(m_subclipX, m_subclipY, m_subclipW, m_subclipH);
	}

	/**
	 * Intersects with the main clip, not with the previous subclip, so successive subClip calls do
	 * not narrow each other. With a main clip of 0..100, subClip(90, 10, 20, 5) gives x2 =
	 * min(100, 110) = 100 and width 10.
	 */
	public boolean subClip(int x, int y, int width, int height) 
	{
		// bounds check
		int x2 = x + width;
		int y2 = y + height;
		if (m_clipX > x) 
		{
			x = m_clipX;
		}
		if (m_clipY > y) 
		{
			y = m_clipY;
		}
		x2 = m_clipX2 < x2 ? m_clipX2 : x2;
		y2 = m_clipY2 < y2 ? m_clipY2 : y2;
		width = x2 - x;
		height = y2 - y;

		// Stored even when empty, so getSubClip can report a zero or negative size after a failed
		// call.
		m_subclipX = x;
		m_subclipY = y;
		m_subclipW = width;
		m_subclipH = height;
		if (width > 0 & height > 0) 
		{
			// When the area is empty, this step is skipped and the canvas keeps whatever clip it
			// had before.
			m_g.clipRect(x, y, x + width, y + height, Op.REPLACE);
			return true;
		}
		return false;
	}

	/** @return integer array of { subclipX, subclipY, subclipW, subclipH } */
	public int[] getSubClip(int[] clip) 
	{
		// A caller-supplied array, which must hold at least four ints, is filled in place to avoid
		// allocation; null allocates a new one.
		if (clip == null) 
		{
			clip = new int[] 
			{
					m_subclipX, m_subclipY, m_subclipW, m_subclipH 
			};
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

	/** @return integer array of { clipX, clipY, clipW, clipH } */
	public int[] getClip(int[] clip) 
	{
		if (clip == null) 
		{
			clip = new int[] 
			{
					m_clipX, m_clipY, m_clipW, m_clipH 
			};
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

	/**
	 * The offset moves only the origin; the size is used unchanged.
	 */
	public void setClip(int[] clip, int xo, int yo) 
	{
		setClip(clip[0] + xo, clip[1] + yo, clip[2], clip[3]);
	}

	public boolean subClip(cBounds clip) 
	{
		return subClip(clip.x, clip.y, clip.w, clip.h);
	}

	public boolean subClip(int[] clip) 
	{
		return subClip(clip[0], clip[1], clip[2], clip[3]);
	}

	public boolean subClip(int[] clip, int xo, int yo) 
	{
		return subClip(clip[0] + xo, clip[1] + yo, clip[2], clip[3]);
	}

	public void drawLine(int x1, int y1, int x2, int y2) 
	{
		m_g.drawLine(x1, y1, x2, y2, m_paint);
	}

	/**
	 * If subClip fails, this method does nothing!
	 */
	public void drawRect(int x, int y, int width, int height) 
	{
		// Subclips to the rectangle's own area. The far edges sit at x+width-1 and y+height-1, so
		// the outline stays within width by height pixels.
		if (subClip(x, y, width, height)) 
		{
			m_paint.setStyle(Style.STROKE);
			m_g.drawRect(x, y, x + width - 1, y + height - 1, m_paint);
		}
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{
		if (subClip(x, y, width, height)) 
		{
			m_paint.setStyle(Style.STROKE);
			m_g.drawRoundRect(new RectF(x, y, x + width - 1, y + height - 1), arcWidth, arcHeight, m_paint);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) 
	{
		if (subClip(x, y, width, height)) 
		{
			// FILL_AND_STROKE also paints the outline stroke, so the filled shape matches the one
			// drawRoundRect outlines.
			m_paint.setStyle(Style.FILL_AND_STROKE);
			m_g.drawRoundRect(new RectF(x, y, x + width - 1, y + height - 1), arcWidth, arcHeight, m_paint);
		}
	}

	public void fillRect() 
	{
		// Goes through fillRect, so the fill covers only the part of the surface inside the main
		// clip.
		fillRect(0, 0, m_width, m_height);
	}

	@Override
	public void _fillRect(int px, int py, int w, int h) 
	{
		// Changes no clip. The right and bottom edges are exclusive here (px+w), unlike the -1
		// used by the outline methods.
		m_paint.setStyle(Style.FILL);
		m_g.drawRect(px, py, px + w, py + h, m_paint);
	}

	/**
	 * Disrespects subClips
	 */
	public void fillRect(cBounds rect) 
	{
		fillRect(rect.x, rect.y, rect.w, rect.h);
	}

	/**
	 * If subClip fails, this method does nothing!
	 * 
	 * @see #_fillRect(int, int, int, int)
	 */
	public void fillRect(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w, h)) 
		{
			_fillRect(px, py, w, h);
		}
	}

	/**
	 * Same as fillRect but fills the area around the rect rather than the rect itself.
	 */
	public void fillRectOut(cBounds rect) 
	{
		fillRectOut(rect.x, rect.y, rect.w, rect.h);
	}

	/**
	 * Same as fillRect but fills the area around the rect rather than the rect itself.
	 */
	public void fillRectOut(int px, int py, int w, int h) 
	{
		// Paints four bands around the rectangle within the main clip. Top and bottom span the
		// full clip width, and left and right span only the rectangle's rows. A band of zero or
		// negative size fails subClip and is skipped, e.g. a rectangle touching the clip top gives
		// a top height of py - m_clipY = 0. The last band drawn stays as the subclip.
		fillRect(m_clipX, m_clipY, m_clipW, py - m_clipY); // top
		fillRect(m_clipX, py, px - m_clipX, h); // left
		fillRect(px + w, py, m_clipX2 - (px + w), h); // right
		fillRect(m_clipX, py + h, m_clipW, m_clipY2 - (py + h)); // bottom
	}

	public void _drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
		// Draws within the subclip that the calling draw*Arrow method has set.
		m_paint.setStyle(Style.STROKE);
		Path path = new Path();
		// The path returns to the first point so the third edge is stroked too.
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		m_g.drawPath(path, m_paint);
	}

	public void _drawArrowUp(int px, int py, int w, int h) 
	{
		// The apex sits at the top centre using integer division, e.g. w = 7 puts it at px+3.
		_drawTriangle(px, py + h, px + w / 2, py, px + w, py + h);
	}

	public void drawArrowUp(int px, int py, int w, int h) 
	{
		// The subclip is one pixel larger than w by h because the triangle's base corners lie at
		// px+w and py+h.
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_drawArrowUp(px, py, w, h);
		}
	}

	public void _drawArrowDown(int px, int py, int w, int h) 
	{
		_drawTriangle(px, py, px + w / 2, py + h, px + w, py);
	}

	public void drawArrowDown(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_drawArrowDown(px, py, w, h);
		}
	}

	public void _drawArrowLeft(int px, int py, int w, int h) 
	{
		_drawTriangle(px + w, py, px, py + h / 2, px + w, py + h);
	}

	public void drawArrowLeft(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w, h)) 
		{
			_drawArrowLeft(px, py, w, h);
		}
	}

	public void _drawArrowRight(int px, int py, int w, int h) 
	{
		_drawTriangle(px, py, px + w, py + h / 2, px, py + h);
	}

	public void drawArrowRight(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w, h)) 
		{
			_drawArrowRight(px, py, w, h);
		}
	}

	public void _fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) 
	{
		m_paint.setStyle(Style.FILL);
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		m_g.drawPath(path, m_paint);
	}

	public void _fillArrowUp(int px, int py, int w, int h) 
	{
		// Fills first, then outlines with the same paint, so the edge pixels are stroked over the
		// fill.
		_fillTriangle(px, py + h, px + w / 2, py, px + w, py + h);
		_drawArrowUp(px, py, w, h);
	}

	public void fillArrowUp(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_fillArrowUp(px, py, w, h);
		}
	}

	public void _fillArrowDown(int px, int py, int w, int h) 
	{
		_fillTriangle(px, py, px + w / 2, py + h, px + w, py);
		_drawArrowDown(px, py, w, h);
	}

	public void fillArrowDown(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_fillArrowDown(px, py, w, h);
		}
	}

	public void _fillArrowLeft(int px, int py, int w, int h) 
	{
		_fillTriangle(px + w, py, px, py + h / 2, px + w, py + h);
		_drawArrowLeft(px, py, w, h);
	}

	public void fillArrowLeft(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_fillArrowLeft(px, py, w, h);
		}
	}

	public void _fillArrowRight(int px, int py, int w, int h) 
	{
		_fillTriangle(px, py, px + w, py + h / 2, px, py + h);
		_drawArrowRight(px, py, w, h);
	}

	public void fillArrowRight(int px, int py, int w, int h) 
	{
		if (subClip(px, py, w + 1, h + 1)) 
		{
			_fillArrowRight(px, py, w, h);
		}
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
	{
		m_paint.setStyle(Style.STROKE);
		// Applies no subClip, so the arc is cropped only by whatever clip was set last. The angles
		// go to Canvas.drawArc unchanged, which measures them in degrees.
		m_g.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, false, m_paint);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) 
	{
		m_paint.setStyle(Style.FILL);
		// useCenter true closes the arc through the centre, giving a filled wedge.
		m_g.drawArc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, true, m_paint);
	}

	public void drawEllipse(int cx, int cy, int xradius, int yradius) 
	{
		// The bounding box is centred on (cx, cy), e.g. cx = 50 and xradius = 10 gives a box
		// starting at 40 and 20 wide.
		drawRoundRect(cx - xradius, cy - yradius, xradius * 2, yradius * 2, xradius * 2, yradius * 2);
	}

	public void fillEllipse(int cx, int cy, int xradius, int yradius) 
	{
		fillRoundRect(cx - xradius, cy - yradius, xradius * 2, yradius * 2, xradius * 2, yradius * 2);
	}

	/**
	 * Copies a region of the backing image to another position.
	 */
	public void copyArea(int sx, int sy, int width, int height, int dx, int dy) 
	{
		// Draws from m_image into the canvas, so it needs the two-argument constructor. Source and
		// destination have the same size, so nothing is scaled.
		Rect src = new Rect(sx, sy, sx + width, sy + height);
		Rect dst = new Rect(dx, dy, dx + width, dy + height);
		m_g.drawBitmap(m_image, src, dst, m_paint);
	}

	public int fontHeight() 
	{
		// Truncates the paint's float text size to an int.
		return (int) m_paint.getTextSize();
	}

	public void drawString(String text, int left, int top) 
	{
		// Canvas.drawText treats its y argument as the text baseline, so top is where the baseline
		// is placed.
		m_g.drawText(text, left, top, m_paint);
	}

	/**
	 * Draws an image at desired x and y location.
	 */
	public void _drawImage(IImage img, int x, int y) 
	{
		try 
		{
			// Any failure, such as a getImage result that is not a Bitmap, is printed and
			// swallowed, so nothing is drawn.
			m_g.drawBitmap((Bitmap) img.getImage(), x, y, m_paint);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Draws an image at desired x and y location.
	 */
	public void _drawImage(IImage img, int x, int y, int anchor) 
	{
		try 
		{
			m_g.drawBitmap((Bitmap) img.getImage(), x, y, m_paint);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

	}

	public void drawImage(IImage img, int x, int y) 
	{
		// Subclips to the image's own bounds at the destination before drawing.
		if (subClip(x, y, img.getWidth(), img.getHeight())) 
		{
			try 
			{
				m_g.drawBitmap((Bitmap) img.getImage(), x, y, m_paint);
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}

		}
	}

	public void drawImage(IImage img, int x, int y, int anchor) 
	{
		if (subClip(x, y, img.getWidth(), img.getHeight())) 
		{
			try 
			{
				m_g.drawBitmap((Bitmap) img.getImage(), x, y, m_paint);
			}
			catch (Throwable e) 
			{
				e.printStackTrace();
			}

		}
	}

	public void _drawSubimage(IImage img, int sx, int sy, int width, int height, int dx, int dy) 
	{
		Rect src = new Rect(sx, sy, sx + width, sy + height);
		Rect dst = new Rect(dx, dy, dx + width, dy + height);
		// Source and destination rectangles are the same size, so the region is copied without
		// scaling.
		m_g.drawBitmap((Bitmap) img.getImage(), src, dst, m_paint);
	}

	public void _drawSubimage(IImage img, int sx, int sy, int width, int height, int dx, int dy, int transform) 
	{
		if (TRANSFORM[transform] == TRANS_NONE) 
		{
			_drawSubimage(img, sx, sy, width, height, dx, dy);
		}
		else if (TRANSFORM[transform] == 2) 
		{
			// mirror horizontally around the destination rect
			 Matrix matrix = new Matrix(); matrix.setScale(-1f, 1f); matrix.postTranslate(dx * 2 + width, 0);
			 // The matrix maps x to 2*dx+width-x, which flips [dx, dx+width] onto itself. With dx
			 // = 10 and width = 20, x = 10 lands at 30. save and restore keep the flip away from
			 // later draws.
			 m_g.save(); m_g.concat(matrix);
			 _drawSubimage(img, sx, sy, width, height, dx, dy); m_g.restore();
		}
	}
	
	public void drawSubimage(IImage img, int sx, int sy, int width, int height, int dx, int dy) 
	{
		// The subclip covers the destination rectangle, not the source.
		if (subClip(dx, dy, width, height)) 
		{
			_drawSubimage(img, sx, sy, width, height, dx, dy);
		}
	}

	public void drawSubimage(IImage img, int sx, int sy, int width, int height, int dx, int dy, int transform) 
	{
		if (subClip(dx, dy, width, height)) 
		{
			_drawSubimage(img, sx, sy, width, height, dx, dy,  transform);
		}
	}

	public void drawTiledHorz(IImage img, int sx, int sy, int tw, int th, int startX, int endX, int y) 
	{
		if (subClip(startX, y, endX - startX, th)) 
		{
			_drawTiledHorz(img, sx, sy, tw, th, startX, endX, y);
		}
	}

	/**
	 * Repeats the source tile (sx, sy, tw, th) along one row from startX to endX. Bounds are
	 * checked against the main clip fields rather than the subclip.
	 */
	public void _drawTiledHorz(IImage img, int sx, int sy, int tw, int th, int startX, int endX, int y) 
	{
		try 
		{
			int _width = tw, _height = th;
			if (startX < m_clipX) 
			{
				// Moves startX forward by whole steps toward the clip edge so that the tile
				// pattern stays aligned. The step here is the tile width. For
				// example startX = -25, m_clipX = 0 and _width = 10 give -25 + 20 = -5.
				startX = startX + (m_clipX - startX) / _width * _width;
			}
			// The row is skipped when it lies wholly above or below the main clip.
			if (y + _height <= m_clipY || y > m_clipY2) 
			{
				return;
			}
			if (y + _height > m_clipY2) 
			{
				// Shortens the tile so it stops at the clip bottom; rows are always taken from sy
				// downward.
				_height = _height - (y + _height - m_clipY2);
			}
			if (endX > m_clipX2) 
			{
				endX = m_clipX2;
			}
			// When the run is narrower than a tile, the middle of the tile is used, e.g. tw = 10
			// and a run of 4 gives sx += 3 and width 4.
			if ((endX - startX) < _width) 
			{
				sx = sx + (_width - (endX - startX)) / 2;
				_width = endX - startX;
			}

			_drawSubimage(img, sx, sy, _width, _height, startX, y);

			int chgW = startX + _width;
			// After the first tile a second one is drawn only when the start still lies left of
			// the clip, which covers the part the first tile missed. The loop that follows draws
			// the remaining tiles.
			if (startX < m_clipX) 
			{
				_width = ((endX - m_clipX) < _width) ? (endX - m_clipX) : _width;
				_drawSubimage(img, sx, sy, _width, _height, chgW, y);
				chgW += _width;
				startX = m_clipX;
			}

			// draws the remaining tiles across the width
			for (int i = chgW; i < endX;) 
			{
				// The last tile is cut to the remaining width, taking its left part.
				_width = (tw <= endX - i) ? tw : endX - i;
				_drawSubimage(img, sx, sy, _width, _height, i, y);
				i += _width;
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void drawTiledVert(IImage img, int sx, int sy, int tw, int th, int x, int startY, int endY) 
	{
		if (subClip(x, startY, tw, endY - startY)) 
		{
			_drawTiledVert(img, sx, sy, tw, th, x, startY, endY);
		}
	}

	/**
	 * Same steps as _drawTiledHorz with the axes swapped: it aligns startY, crops to the main clip
	 * and centres a short run, e.g. th = 12 and a run of 6 gives sy += 3.
	 */
	public void _drawTiledVert(IImage img, int sx, int sy, int tw, int th, int x, int startY, int endY) 
	{
		try 
		{
			int _width = tw, _height = th;
			if (startY < m_clipY) 
			{
				startY = startY + (m_clipY - startY) / _height * _height;
			}
			if (x + _width <= m_clipX || x > m_clipX2) 
			{
				return;
			}
			if (x + _width > m_clipX2) 
			{
				_width = _width - (x + _width - m_clipX2);
			}
			if (endY > m_clipY2) 
			{
				endY = m_clipY2;
			}
			if ((endY - startY) < _height) 
			{
				sy = sy + (_height - (endY - startY)) / 2;
				_height = endY - startY;
			}

			_drawSubimage(img, sx, sy, _width, _height, x, startY);

			int stY = startY + _height;
			if (startY < m_clipY) 
			{
				_height = ((endY - m_clipY) < _height) ? (endY - m_clipY) : _height;

				_drawSubimage(img, sx, sy, _width, _height, x, stY);
				stY += _height;
				startY = m_clipY;
			}

			// draws the remaining tiles down the height
			for (int i = stY; i < endY;) 
			{
				_height = (th <= endY - i) ? th : endY - i;
				_drawSubimage(img, sx, sy, _width, _height, x, i);
				i += _height;
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void drawTiled(IImage img, int sx, int sy, int tileW, int tileH, int startX, int endX, int startY, int endY) 
	{
		if (subClip(startX, startY, endX - startX, endY - startY)) 
		{
			_drawTiled(img, sx, sy, tileW, tileH, startX, endX, startY, endY);
		}
	}

	/**
	 * Tiles in two dimensions. It draws the first tile, then one extra column and row when the
	 * aligned start still lies left of or above the clip. It then draws columns from stX over
	 * every row from startY, and finally rows from stY for the columns left of stX.
	 */
	public void _drawTiled(IImage img, int sx, int sy, int tileW, int tileH, int startX, int endX, int startY,
		int endY) 
	{
		try 
		{
			boolean cropLeft;
			int leftX = m_clipX;
			int topY = m_clipY;
			if (startX < m_clipX) 
			{
				// The X alignment steps by tileW, so the grid follows the tile width.
				startX = startX + (m_clipX - startX) / tileW * tileW;
			}
			if (startY < m_clipY) 
			{
				startY = startY + (m_clipY - startY) / tileH * tileH;
			}
			// The grid is skipped when its first tile lies wholly outside the main clip on either
			// axis.
			if (startX + tileW <= m_clipX || startX > m_clipX2 || startY + tileH <= m_clipY || startY > m_clipY2) 
			{
				return;
			}

			if (endX > m_clipX2) 
			{
				endX = m_clipX2;
			}
			if (endY > m_clipY2) 
			{
				endY = m_clipY2;
			}
			if ((endX - startX) < tileW) 
			{
				sx = sx + (tileW - (endX - startX)) / 2;
				tileW = endX - startX;
			}
			if ((endY - startY) < tileH) 
			{
				sy = sy + (tileH - (endY - startY)) / 2;
				tileH = endY - startY;
			}

			_drawSubimage(img, sx, sy, tileW, tileH, startX, startY);

			int stX = startX + tileW;
			int stY = startY + tileH;
			// True only when the aligned start still precedes the clip edge, i.e. the step count
			// rounded down.
			cropLeft = startX < m_clipX;
			int restW = 0;
			if (cropLeft) 
			{
				restW = endX - m_clipX;
				if (restW > 0) 
				{
					_drawSubimage(img, sx, sy, tileW, tileH, startX + tileW, startY);
				}

				stX += tileW;
			}
			else 
			{
				leftX = startX;
			}

			if (startY < m_clipY) 
			{
				if ((endY - m_clipY) > 0) 
				{
					_drawSubimage(img, sx, sy, tileW, tileH, startX, startY + tileH);
					if (cropLeft && restW > 0) 
					{
						_drawSubimage(img, sx, sy, tileW, tileH, startX + tileW, startY + tileH);
					}
				}
				stY += tileH;
			}
			else 
			{
				topY = startY;
			}
			if (leftX < 0) 
			{
				leftX = 0;
			}
			if (topY < 0) 
			{
				topY = 0;
			}

			// draws the remaining columns over all rows, then the remaining rows under the first columns
			int w, h;
			// Columns from stX cover every row, so the second loop fills only the columns left of
			// stX, with no overdraw. For 10x10 tiles over 0..30 on both axes, with no crop: the
			// first tile is at (0,0), stX = stY = 10, the first loop draws x = 10 and 20 for rows
			// 0, 10 and 20, and the second loop draws x = 0 for rows 10 and 20, nine tiles in all.
			for (int j = stX; j < endX;) 
			{
				w = (tileW <= endX - j) ? tileW : endX - j;
				for (int i = startY; i < endY;) 
				{
					h = (tileH <= endY - i) ? tileH : endY - i;
					_drawSubimage(img, sx, sy, w, h, j, i);
					i += h;
				}
				j += w;
			}
			for (int i = stY; i < endY;) 
			{
				h = (tileH <= endY - i) ? tileH : endY - i;
				for (int j = startX; j < stX && j < endX;) 
				{
					w = (tileW <= endX - j) ? tileW : endX - j;
					_drawSubimage(img, sx, sy, w, h, j, i);
					j += w;
				}
				i += h;
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void tileImageSafe(IImage img, int startX, int startY, int endX, int endY) 
	{
		// Tiles are drawn whole at native size, and the canvas subclip set here crops any tile
		// that passes endX or endY.
		if (subClip(startX, startY, endX - startX, endY - startY)) 
		{
			Bitmap bmp = (Bitmap) img.getImage();
			int imgW = bmp.getWidth();
			int imgH = bmp.getHeight();

			while (startX < endX) 
			{
				// Draws only the columns that reach into the clip. Rows below the clip end the
				// current column.
				if (startX + imgW >= m_clipX && startX < m_clipX2) 
				{
					for (int i = startY; i < endY;) 
					{
						// >= keeps a tile whose bottom lands exactly on the clip top.
						if (i + imgH >= m_clipY) 
						{
							if (i < m_clipY2) 
							{
								_drawImage(img, startX, i);
							}
							else 
							{
								break;
							}
						}
						i += imgH;
					}
				}
				startX += imgW;
			}
		}
	}

	public void drawHalfVisible(IImage img, int posX, int posY) 
	{
		// Draws the image, then an image-sized RGB_565 bitmap over it at alpha 128 of 255. Alpha
		// is reset to 255 afterwards because m_paint is shared by all later draws.
		_drawImage(img, posX, posY);
		Bitmap bmp = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.RGB_565);
		m_paint.setAlpha(128);
		m_g.drawBitmap(bmp, posX, posY, m_paint);
		m_paint.setAlpha(255);
	}

	public void drawThirdVisible(IImage img, int posX, int posY) 
	{
		_drawImage(img, posX, posY);
		Bitmap bmp = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.RGB_565);
		// Same as drawHalfVisible with the overlay at alpha 192.
		m_paint.setAlpha(192);
		m_g.drawBitmap(bmp, posX, posY, m_paint);
		m_paint.setAlpha(255);
	}
	
	public void drawQuadVisible(IImage img, int posX, int posY) 
	{
		_drawImage(img, posX, posY);
		Bitmap bmp = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.RGB_565);
		// Same as drawHalfVisible with the overlay at alpha 224.
		m_paint.setAlpha(224);
		m_g.drawBitmap(bmp, posX, posY, m_paint);
		m_paint.setAlpha(255);
	}

	/**
	 * Rewrites the ARGB pixels returned by img.getARGB so every pixel outside the box is quartered
	 * in each colour channel while alpha is kept. The loops walk the buffer row by row, so count
	 * stays on row starts only when 0 <= boxX and boxX+boxWidth <= imgW.
	 */
	public void drawDropdownMenuShadow(IImage img, int startX, int startY, int boxX, int boxY, int boxWidth, int boxHeight) 
	{
		int boxX2 = boxX + boxWidth;
		int boxY2 = boxY + boxHeight;
		int[] buffer;
		buffer = img.getARGB();
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		int count = 0;

		// darkens every pixel outside the box, keeping alpha
		for (int i = 0; i < imgH; i++) 
		{
			if (i < boxY || i >= boxY2) 
			{
				for (int j = 0; j < imgW; j++) 
				{
					// Masking with 0xfcfcfc clears the low two bits of each channel so the shift
					// cannot carry bits into the next channel, e.g. 0xFF808080 becomes 0xFF202020.
					buffer[count] = (buffer[count] & 0xff000000) | ((buffer[count] & 0xfcfcfc) >> 2);
					count++;
				}
			}
			else 
			{
				for (int j = 0; j < boxX; j++) 
				{
					buffer[count] = (buffer[count] & 0xff000000) | ((buffer[count] & 0xfcfcfc) >> 2);
					count++;
				}
				// Skips the box's pixels on this row, leaving them unchanged.
				count += boxWidth;
				
				for (int j = boxX2; j < imgW; j++) 
				{
					buffer[count] = (buffer[count] & 0xff000000) | ((buffer[count] & 0xfcfcfc) >> 2);
					count++;
				}
			}
		}
		if (subClip(startX, startY, imgW, imgH)) 
		{
		}
	}

	public int getFrame() 
	{
		return m_frmae;
	}

	public void nextFrame() 
	{
		this.m_frmae += 1;
	}

	public boolean hasCopyCollisions() 
	{
		return true;
	}

}
