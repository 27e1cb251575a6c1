package alroLia.common.utils;

import client.IGraphics;

/** Where the objects of an item are drawn: the graphics, the item's origin and the frame time. */
public class cRenderObjsEnv {
	public IGraphics g;
	public int bndX;
	public int bndY;
	public int time;

	/**
	 * bndX and bndY take x and y, the origin the item's objects are drawn from.
	 */
	public cRenderObjsEnv(IGraphics g, int x, int y, int w, int h, int time) {
		this.g = g;
		bndX = x;
		bndY = y;
		this.time = time;
	}
}
