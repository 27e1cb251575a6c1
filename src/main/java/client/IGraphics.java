/*
 * Drawing surface used for rendering. It reports its size and font height, and draws images
 * (optionally transformed or clipped to a sub-rectangle), strings, lines, rectangles, round
 * rectangles, ellipses, arcs, arrows and triangles in the current color. Clip can be set,
 * narrowed, restored or reset, using coordinates, cBounds or int arrays. It also offers copyArea,
 * a frame counter and a copy-collision query.
 */
package client;

import alroLia.common.struc.cBounds;

public interface IGraphics
{	
    int width();
	int height();
    
	int fontHeight();
		
	//	Image
	void drawImage(IImage image, int x, int y);
	void drawImage(IImage image, int x, int y, int transform);
	/**
	 * The underscore-prefixed methods repeat the parameter lists of the plain methods of the same
	 * name.
	 */
	void _drawImage(IImage image, int x, int y);
	void _drawImage(IImage image, int x, int y, int transform);
	void drawSubimage(IImage image, int x, int y, int clipX, int clipY, int clipW, int clipH);
	void drawSubimage(IImage image, int x, int y, int clipX, int clipY, int clipW, int clipH, int transform);	
	void _drawSubimage(IImage image, int x, int y, int clipX, int clipY, int clipW, int clipH);
	void _drawSubimage(IImage image, int x, int y, int clipX, int clipY, int clipW, int clipH, int transform);

	//	String
	void drawString(String str, int x, int y);	
		
	//	Line
	void drawLine(int x1, int y1, int x2, int y2);

	//	Rect
	void drawRect(int x, int y, int w, int h);
	void fillRectOut(int x, int y, int w, int h);
	void fillRectOut(cBounds bounds);
	void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH);
	void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH);
	
	void fillRect();
	void fillRect(cBounds bounds);
	void fillRect(int x, int y, int w, int h);
	void _fillRect(int x, int y, int w, int h);
	
	//	Ellipse
	void drawEllipse(int x, int y, int w, int h);
	void fillEllipse(int x, int y, int w, int h);		
	
	//	Arrow
	void _drawArrowRight(int x, int y, int w, int h);
	void drawArrowRight(int x, int y, int w, int h);
	void _fillArrowRight(int x, int y, int w, int h);	
	void fillArrowRight(int x, int y, int w, int h);	

	//	Arrow
	void _drawArrowLeft(int x, int y, int w, int h);
	void drawArrowLeft(int x, int y, int w, int h);
	void fillArrowLeft(int x, int y, int w, int h);
	void _fillArrowLeft(int x, int y, int w, int h);	

	//	Arc
	void drawArc(int x, int y, int w, int h, int arcStart, int arcEnd);
	void fillArc(int x, int y, int w, int h, int arcStart, int arcEnd);
	
	
	//	Arrow
	void _drawArrowUp(int x, int y, int w, int h);
	void drawArrowUp(int x, int y, int w, int h);
	void fillArrowUp(int x, int y, int w, int h);
	void _fillArrowUp(int x, int y, int w, int h);	

	//	Arrow
	void _drawArrowDown(int x, int y, int w, int h);
	void drawArrowDown(int x, int y, int w, int h);	
	void fillArrowDown(int x, int y, int w, int h);	
	void _fillArrowDown(int x, int y, int w, int h);	

	//	Triangle
	void _drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
	
	//	ClipRect
	boolean subClip(cBounds rect);
	/**
	 * setClip and subClip return a boolean alongside changing the clip.
	 */
	boolean setClip(int x, int y, int w, int h);
	void restoreClip();
    boolean subClip(int x, int y, int w, int h);
    void setClip();
    void setClip(cBounds rect);		
    
    /**
     * The int-array forms let a clip be passed as an array; the ofs and len overloads work on a
     * range of that array.
     */
    void setClip(int cliprect[]);
    int[] getClip(int clip[]);
	
    void setClip(int clipRect[],int ofs,int len);
    int[] getSubClip(int clip[]);
    boolean subClip(int clip[]);
    boolean subClip(int clip[],int ofs,int len);
	
	void setColor(int rgbcolor);
	
	void copyArea(int x, int y, int wh, int width, int x_dest, int y_dest);
	
    int getClipX();
    int getClipX2();
    int getClipY();
    int getClipY2();    
    int getClipW();
    int getClipH();
    
    //	ResetClip
    void resetClip();
        
    //	Redraw
    boolean hasCopyCollisions();
    /**
     * nextFrame and getFrame form the frame counter that is used together with hasCopyCollisions.
     */
    void nextFrame();
    int getFrame();

    
    //
    //  Support
    //
    public static final int IMAGE_TRANSFORM_NONE = 0;
    public static final int IMAGE_TRANSFORM_FLIP_Y = 1;        // vertical mirror
    public static final int IMAGE_TRANSFORM_FLIP_X = 2;        // horizontal mirror
    /**
     * 3 is FLIP_Y | FLIP_X (1 | 2), which matches the fact that mirroring on both axes equals a
     * 180-degree turn.
     */
    public static final int IMAGE_TRANSFORM_ROT_180 = 3;       // clockwise rotation by 180 degree
    public static final int IMAGE_TRANSFORM_ROT_90 = 4;        // clockwise rotation by 90 degree
    /**
     * 7 is ROT_90 | ROT_180 (4 | 3), which matches 90 plus 180 degrees giving 270.
     */
    public static final int IMAGE_TRANSFORM_ROT_270 = 7;       // clockwise rotation by 270 degree    
    
}
