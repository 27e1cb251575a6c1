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
		// Keeps the given bounds instance, as this.bounds has no initializer here.
		this.bounds = bounds;
							
		// Only wnd is built; content stays null.
		wnd = new cBoxInfo(style);
	}
}
