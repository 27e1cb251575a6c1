/*
 * Holds outer bounds (bnd), window bounds and client bounds, plus a content origin and size and
 * the scrollbar thickness. The accessors give window, client and content positions relative to
 * bnd's x and y. For example, bnd.x=100 and bndWnd.x=110 with w=50 give wndX()=10 and wndX2()=60.
 */
package alroLia.common.utils;

import alroLia.common.struc.cBounds;

/**
 * The cLayout class.
 * 
 */
public class cLayout
{
	public cBounds bnd,bndWnd,bndClient;
	public int contentX,contentY,contentW,contentH;
	public int vscroll_width,hscroll_height;

	public void set(cLayout v)
	{
		// Copies into the existing cBounds objects through their set method, so bnd, bndWnd and
		// bndClient must already be assigned on both layouts.
		bnd.set(v.bnd);
		bndWnd.set(v.bndWnd);
		bndClient.set(v.bndClient);
		contentX=v.contentX;
		contentY=v.contentY;
		contentW=v.contentW;
		contentH=v.contentH;
		vscroll_width=v.vscroll_width;
		hscroll_height=v.hscroll_height;
	}

	public final int wndX(){return bndWnd.x-bnd.x;};
	public final int wndY(){return bndWnd.y-bnd.y;};
	public final int wndW(){return bndWnd.w;};
	public final int wndH(){return bndWnd.h;};
	public final int wndX2(){return wndX()+wndW();};
	public final int wndY2(){return wndY()+wndH();};

	public final int clientX(){return bndClient.x-bnd.x;};
	public final int clientY(){return bndClient.y-bnd.y;};
	public final int clientW(){return bndClient.w;};
	public final int clientH(){return bndClient.h;};
	public final int clientX2(){return clientX()+clientW();};
	public final int clientY2(){return clientY()+clientH();};

	/**
	 * The contentX and contentY fields hold absolute coordinates, while these methods return them
	 * relative to bnd.
	 */
	public int contentX(){return contentX-bnd.x;};
	public int contentY(){return contentY-bnd.y;};
}
