/*
 * Wraps an Android Bitmap as the client's IImage. It builds an ARGB_8888 bitmap, either blank or
 * filled from an int pixel array, with a cGraphics bound to a Canvas over it, or it decodes
 * encoded bytes through BitmapFactory. Images decoded from bytes get no cGraphics, so getGraphics
 * returns null for them. free hands the image back to the platform.
 */
package android.impl.poker_release3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import client.IGraphics;
import client.IImage;

/** Bitmap image wrapper */
class cImage implements IImage {

	private cPlatform m_platform;
	private int m_width, m_height;
	private Bitmap m_image;
	private cGraphics m_graphics;
	
	/* create a custom usable Image from raw ARGB */
	public cImage(cPlatform platform, int[] argb, int width, int height) {		
		m_platform = platform;
		m_width = width;		
		m_height = height;
		// ARGB_8888 stores 32-bit pixels, the same layout as the int array.
		m_image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_graphics = new cGraphics(m_platform);
		Canvas canvas = new Canvas(m_image);
		m_graphics.set(canvas, m_width, m_height);
		// A stride equal to the width reads the rows back to back: a 4x2 image takes indices 0-3,
		// then 4-7. The true flag keeps the alpha channel.
		canvas.drawBitmap(argb, 0, width, 0, 0, width, height, true, null);
	}

	/** create a new empty image of specified size */
	public cImage(cPlatform platform, int width, int height) {
		m_platform = platform;
		m_width = width;
		m_height = height;
		m_image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_graphics = new cGraphics(m_platform);
		Canvas canvas = new Canvas(m_image);
		m_graphics.set(canvas, m_width, m_height);
	}
	
	/** create an Image from raw image data */
	public cImage(cPlatform platform, byte[] imagedata) {
		m_platform = platform;
		try {
			// Decoding is tried once more after an exception. An exception from the second try
			// propagates to the caller.
			m_image = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
		} catch (Exception e) {
			e.printStackTrace();
			// try again
			m_image = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
		}
		m_width = m_image.getWidth();
		m_height = m_image.getHeight();		
	}	

	/** create an Image from a range of raw image data */
	public cImage(cPlatform platform, byte[] imagedata, int offset, int lenght) {
		m_platform = platform;
		try {
			m_image = BitmapFactory.decodeByteArray(imagedata, offset, lenght);
		} catch (Exception e) {
			e.printStackTrace();
			// try again
			m_image = BitmapFactory.decodeByteArray(imagedata, offset, lenght);
		}
		m_width = m_image.getWidth();
		m_height = m_image.getHeight();
		
	}
	
	@Override
	public int getWidth() {
		return m_width;
	}

	@Override
	public int getHeight() {
		return m_height;
	}
	
	@Override
	public IGraphics getGraphics() {
		return m_graphics;
	}

	@Override
	public void free() {
		if (m_platform != null)
			m_platform.freeImage(this);
	}

	@Override
	public int[] getARGB() {
		// Pixels are copied row by row with stride m_width. For example, a 3x2 image gives 6 ints,
		// with pixel (x,y) at y*3+x.
		int[] result = new int[m_width * m_height];
		m_image.getPixels(result, 0, m_width, 0, 0, m_width, m_height);
		return result;
	}

	@Override
	public Object getImage() {
		return m_image;
	}
	
	@Override
	public Object getThis() {
		return this;
	}
	
}
