/*
 * Draws one shape (rectangle, rounded rectangle or one of four arrows), filled, outlined or both,
 * with colors taken by index from the style sheet's color table. m_flags packs the bordered sides,
 * the fill switch, a marker for differing border colors, and the shape type in bits 7 to 9. When
 * all four borders are on and share one color, the outline is drawn in a single call; otherwise
 * each enabled side is drawn on its own in its own color. The three extra border colors are
 * serialized only when they differ.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class cShapeLayer extends cLayer {

	public static final int
		F_BORDER_LEFT		= 0x00000001,
		F_BORDER_RIGHT		= 0x00000002,
		F_BORDER_TOP		= 0x00000004,
		F_BORDER_BOTTOM		= 0x00000008,
		F_FILL				= 0x00000010,
		F_DIFF_BORDER_COLORS= 0x00000040,
		
		FF_BORDERS_RTB	= F_BORDER_RIGHT | F_BORDER_TOP | F_BORDER_BOTTOM,
		FF_BORDERS_LTB	= F_BORDER_LEFT | F_BORDER_TOP | F_BORDER_BOTTOM,
		FF_BORDERS_LRT	= F_BORDER_LEFT | F_BORDER_RIGHT | F_BORDER_TOP,
		FF_BORDERS_LRB	= F_BORDER_LEFT | F_BORDER_RIGHT | F_BORDER_BOTTOM,
		
		FF_BORDERS_LT		= F_BORDER_LEFT | F_BORDER_TOP,
		FF_BORDERS_LB		= F_BORDER_LEFT | F_BORDER_BOTTOM,
		FF_BORDERS_LR		= F_BORDER_LEFT | F_BORDER_RIGHT,
		FF_BORDERS_RT		= F_BORDER_RIGHT | F_BORDER_TOP,
		FF_BORDERS_TB		= F_BORDER_TOP | F_BORDER_BOTTOM,
		FF_BORDERS_RB		= F_BORDER_RIGHT | F_BORDER_BOTTOM,
		FF_BORDERS			= F_BORDER_LEFT | F_BORDER_TOP | F_BORDER_RIGHT | F_BORDER_BOTTOM,

		SHIFT_TYPE		= 7,
		TYPE_RECT			= 0,
		TYPE_ROUND			= 1 << SHIFT_TYPE,
		TYPE_ARROW_UP		= 2 << SHIFT_TYPE,
		TYPE_ARROW_DOWN		= 3 << SHIFT_TYPE,
		TYPE_ARROW_LEFT		= 4 << SHIFT_TYPE,
		TYPE_ARROW_RIGHT	= 5 << SHIFT_TYPE,
		
		MASK_TYPE		= 7 << SHIFT_TYPE; // 0x00000380

	
	private int m_flags;
	private int m_fillColorIndex;
	private int m_borderLColorIndex;
	private int m_borderTColorIndex;
	private int m_borderRColorIndex;
	private int m_borderBColorIndex;
	
	/////////////////////////////////////////////////////
	// PUBLIC
	/////////////////////////////////////////////////////
	public cShapeLayer() {
	}
	
	public cShapeLayer(int flags, int fillColorIndex, int borderLColorIndex, int borderTColorIndex, int borderRColorIndex, int borderBColorIndex) {
		m_flags = flags;
		m_fillColorIndex = fillColorIndex;
		m_borderLColorIndex = borderLColorIndex;
		m_borderTColorIndex = borderTColorIndex;
		m_borderRColorIndex = borderRColorIndex;
		m_borderBColorIndex = borderBColorIndex;

		////////////////////////////////////////
		// optimize
		if (borderLColorIndex!=borderTColorIndex || borderLColorIndex!=borderRColorIndex || borderLColorIndex!=borderBColorIndex) {
			m_flags |= F_DIFF_BORDER_COLORS;
		}
	}

	public ILayer newClassInstance(ILayerFactory factory) {
		return new cShapeLayer();
	}

	protected void render(IGraphics g, int x, int y, int w, int h) {
		// Types 6 and 7 fit the mask but match no case, so no fill and no single-call outline are
		// drawn for them.
		int type = m_flags&MASK_TYPE;
		int i;
		int[] colors = m_styleSheet.getColors();

		////////////////////////////////////////////////////////////////////////////////
		// render
		////////////////////////////////////////////////////////////////////////////////
		if ((m_flags&F_FILL)!=0) { // fill
			g.setColor(colors[m_fillColorIndex]);
			switch (type) {
			case TYPE_RECT:
				g.fillRect(x, y, w, h);
				break;
			case TYPE_ROUND:
				// Corner arcs are half the box size, e.g. a 40x20 box gives 20x10 arcs.
				g.fillRoundRect(x, y, w, h, w/2, h/2);
				break;
			case TYPE_ARROW_UP:
				g.fillArrowUp(x, y, w-1, h-1);
				break;					
			case TYPE_ARROW_DOWN:
				g.fillArrowDown(x, y, w-1, h-1);
				break;		
			case TYPE_ARROW_LEFT:
				g.fillArrowLeft(x, y, w-1, h-1);
				break;		
			case TYPE_ARROW_RIGHT:
				g.fillArrowRight(x, y, w-1, h-1);
				break;						
			}
		}
		
		if ((i=(m_flags&(F_BORDER_LEFT|F_BORDER_RIGHT|F_BORDER_TOP|F_BORDER_BOTTOM)))!=0) {
			// The single call needs all four sides; any subset such as FF_BORDERS_LT goes per-side
			// even when the colors are equal.
			if (i==FF_BORDERS && (m_flags&F_DIFF_BORDER_COLORS)==0) {
				g.setColor(colors[m_borderLColorIndex]);
				switch (type) {
				case TYPE_RECT:
					g.drawRect(x, y, w, h);
					break;
				case TYPE_ROUND:
					g.drawRoundRect(x, y, w, h, w/2, h/2);
					break;
				case TYPE_ARROW_UP:
					g.drawArrowUp(x, y, w-1, h-1);
					break;					
				case TYPE_ARROW_DOWN:
					g.drawArrowDown(x, y, w-1, h-1);
					break;					
				case TYPE_ARROW_LEFT:
					g.drawArrowLeft(x, y, w-1, h-1);
					break;					
				case TYPE_ARROW_RIGHT:
					g.drawArrowRight(x, y, w-1, h-1);
					break;									
				}
			}
			else {
				// Per-side drawing: round shapes use 90-degree arcs centred on each side (angles run
				// clockwise from 3 o'clock, as the platform draws them), and arrows have no line for
				// the side lying on the tip.
				boolean		B_LEFT_SIDE		= 	(i&F_BORDER_LEFT)!=0, 
							B_TOP_SIDE		=	(i&(F_BORDER_TOP))!=0, 
							B_BOTTOM_SIDE	=	(i&(F_BORDER_BOTTOM))!=0, 
							B_RIGHT_SIDE		=	(i&(F_BORDER_RIGHT))!=0;				
				
				// Left
				if (B_LEFT_SIDE) {
					g.setColor(colors[m_borderLColorIndex]);
					switch (type) {
					case TYPE_RECT:	
						// Rectangle sides are 1-pixel fills on the inner edges (left x, right
						// x+w-1, top y, bottom y+h-1), so they stay inside the w by h box.
						g.fillRect(x, y, 1, h);
						break;
					case TYPE_ROUND:
						// Each arc starts 45 degrees before the centre of its side: left is
						// centred at 180, right at 0, top at 270 and bottom at 90.
						g.drawArc(x, y, w, h, 135, 90);
						break;					
					case TYPE_ARROW_UP:
						// For an up arrow in a 10x8 box at 0,0, the left edge runs from (0,7) to
						// the tip at (5,0), the right edge from (5,0) to (9,7), and the bottom
						// from (0,7) to (9,7).
						g.drawLine(x, y+h-1, x+w/2, y);
						break;					
					case TYPE_ARROW_DOWN:
						g.drawLine(x, y, x+w/2, y+h-1);
						break;					
					case TYPE_ARROW_LEFT:
						break;	
					case TYPE_ARROW_RIGHT:
						g.drawLine(x, y, x, y+h-1);
						break;
					}
				}
				// Right
				if (B_RIGHT_SIDE) {
					g.setColor(colors[m_borderRColorIndex]);
					switch (type) {
					case TYPE_RECT:
						g.fillRect(x+w-1, y, 1, h);
						break;
					case TYPE_ROUND:
						g.drawArc(x, y, w, h, -45, 90);
						break;	
					case TYPE_ARROW_UP:
						g.drawLine(x+w/2, y, x + w-1, y+h-1);
						break;	
					case TYPE_ARROW_DOWN:
						g.drawLine(x+w/2, y+h-1, x + w-1, y);
						break;	
					case TYPE_ARROW_LEFT:
						g.drawLine(x + w-1, y, x + w-1, y+h-1);
						break;	
					case TYPE_ARROW_RIGHT:
						break;
					}
				}
				// Top
				if (B_TOP_SIDE) {
					g.setColor(colors[m_borderTColorIndex]);
					switch (type) {
					case TYPE_RECT:
						g.fillRect(x, y, w, 1);
						break;
					case TYPE_ROUND:
						g.drawArc(x, y, w, h, 225, 90);
						break;	
					case TYPE_ARROW_UP:
						break;	
					case TYPE_ARROW_DOWN:
						g.drawLine(x, y, x + w-1, y);
						break;	
					case TYPE_ARROW_LEFT:
						// The left arrow's tip is at (x, y+h/2). Its top and bottom edges run from
						// the right-hand corners to that tip, and its right side is the vertical
						// line at x+w-1.
						g.drawLine(x + w-1, y, x, y+h/2);
						break;	
					case TYPE_ARROW_RIGHT:
						g.drawLine(x, y, x + w-1, y+h/2);
						break;
					}
				}
				// Bottom
				if (B_BOTTOM_SIDE) {
					g.setColor(colors[m_borderBColorIndex]);
					switch (type) {
					case TYPE_RECT:	
						g.fillRect(x, y+h-1, w, 1);
						break;
					case TYPE_ROUND:
						g.drawArc(x, y, w, h, 45, 90);
						break;	
					case TYPE_ARROW_UP:
						g.drawLine(x, y+h-1, x+w-1, y+h-1);
						break;
					case TYPE_ARROW_DOWN:
						break;
					case TYPE_ARROW_LEFT:
						g.drawLine(x+w-1, y+h-1, x, y+h/2);
						break;	
					case TYPE_ARROW_RIGHT:
						g.drawLine(x, y+h-1, x + w-1, y+h/2);
						break;
					}
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	////////////////////////////////////////////////////////////////////////////////
	void reset() {
		m_flags = 0;
		m_fillColorIndex = -1;
		m_borderLColorIndex = -1;
		m_borderTColorIndex = -1;
		m_borderRColorIndex = -1;
		m_borderBColorIndex = -1;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC [qObject...]
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void load(DataInputStream in) throws IOException {
		reset();
		
		super.load(in);
		// After the cLayer fields come: unsigned short flags, fill color byte, left border byte,
		// then right, top and bottom bytes only when F_DIFF_BORDER_COLORS is set. This is a
		// different side order from the constructor's left, top, right, bottom.
		m_flags = in.readUnsignedShort();
		m_fillColorIndex = in.readUnsignedByte();
		m_borderLColorIndex = in.readUnsignedByte();
		if ((m_flags&F_DIFF_BORDER_COLORS)!=0) {
			m_borderRColorIndex = in.readUnsignedByte();
			m_borderTColorIndex = in.readUnsignedByte();
			m_borderBColorIndex = in.readUnsignedByte();
		}
		else {
			m_borderRColorIndex = m_borderLColorIndex;
			m_borderTColorIndex = m_borderLColorIndex;
			m_borderBColorIndex = m_borderLColorIndex;
		}
	}
	
	public void save(DataOutputStream out) throws IOException {
		super.save(out);
		out.writeShort(m_flags);
		// writeByte keeps only the low 8 bits, so a -1 index left by reset is read back as 255.
		out.writeByte(m_fillColorIndex);
		out.writeByte(m_borderLColorIndex);
		if ((m_flags&F_DIFF_BORDER_COLORS)!=0) {
			out.writeByte(m_borderRColorIndex);
			out.writeByte(m_borderTColorIndex);
			out.writeByte(m_borderBColorIndex);			
		}
	}

	public Object getThis() {
		return this;
	}

	public void release() {
	}
}
