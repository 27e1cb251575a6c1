package alroLia.client;

import alroLia.common.objs.style.cStyle;
import alroLia.common.struc.cBounds;

/**
 * Holds the top-level flag, bounds and the wnd box built from a style.
 */
public class cSkinInfo
{
	// flags
	boolean topLevel;
		
	// vars
	cBounds bounds;
		
	// boxes
	cBoxInfo wnd;
	cBoxInfo content;
		
	public cSkinInfo(cStyle style, cBounds bounds, boolean bTLLevel)
	{
		topLevel = bTLLevel;
		// Copies into this.bounds, which has no initializer here, so it must already hold an
		// instance.
		this.bounds.set(bounds);
							
		// Only wnd is built; content stays null.
		wnd = new cBoxInfo(style);
	}
}
