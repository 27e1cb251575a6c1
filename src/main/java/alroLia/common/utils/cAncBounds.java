/*
 * Bundles three cBounds objects, each created with the holder and never reassigned.
 */
package alroLia.common.utils;

import alroLia.common.struc.cBounds;

public class cAncBounds {

    public final cBounds bnd = new cBounds();
    public final cBounds wnd = new cBounds();
	public final cBounds content = new cBounds();
}
