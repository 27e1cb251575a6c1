/*
 * Bundles what is needed to draw the part of string between from and to. init overwrites every
 * field, so one instance can be reused for each line with no values left over from the previous
 * one.
 */
package alroLia.common.utils;

import alroLia.common.objs.font.cFont;
import client.IGraphics;

/** State of one text line being drawn; cFont moves from, text_x, text_w, x1 and x2 as it draws. */
public class cRenderTextEnv {
	public IGraphics g;
	public String string;
	public int from;
	public int to;
	public int x1;
	public int x2;
	public int text_x;
	public int text_y;
	public int text_w;
	public cFont[] fonts;
	public int[] colors;
	public int[] fileIndexes;
	public short[] fileObjIds;
	public cFileCache fileCache;
	public boolean drawStatic;
	public boolean drawAnimation;
	public int time;

	public cRenderTextEnv() {
	}

	/**
	 * Assigns each argument to the field of the same name and does nothing else, so the arrays and
	 * the cache are shared with the caller, not copied.
	 */
	public void init(IGraphics g, int x1, int x2, String string, int from, int to, int text_x,
			int text_y, int text_w, cFont[] fonts, int[] colors, int[] fileIndexes,
			short[] fileObjIds, cFileCache fileCache, boolean drawStatic, boolean drawAnimation,
			int time) {
		this.g = g;
		this.x1 = x1;
		this.x2 = x2;
		this.string = string;
		this.from = from;
		this.to = to;
		this.text_x = text_x;
		this.text_y = text_y;
		this.text_w = text_w;
		this.fonts = fonts;
		this.colors = colors;
		this.fileIndexes = fileIndexes;
		this.fileObjIds = fileObjIds;
		this.fileCache = fileCache;
		this.drawStatic = drawStatic;
		this.drawAnimation = drawAnimation;
		this.time = time;
	}
}
