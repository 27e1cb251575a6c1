/*
 * Sets the contract for a display element held in a cElems collection. An element can render
 * itself, be prepared against a file cache and style sheet, be positioned and anchored to other
 * elements, and be moved or animated over time. It also carries reference counts, layers, and a
 * visibility state. The constants give the visibility states 0 to 8 and the alignment codes. V
 * holds the text name for each visibility state at the same index.
 */
package alroLia.common.objs.objs;

import client.IGraphics;

import alroLia.common.objs.IPersistant;
import alroLia.common.objs.IResource;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.utils.cFileCache;

public interface IElem extends IResource, IPersistant {
	int VISIBILITY_OFF = 0;
	int VISIBILITY_ON = 1;
	int VISIBILITY_FOCUSED = 2;
	int VISIBILITY_UNFOCUSED = 3;
	int VISIBILITY_FOCUSED_INVACTIVE = 4;
	int VISIBILITY_SELECTED = 5;
	int VISIBILITY_ANCHOR = 6;
	int VISIBILITY_CHECKED = 7;
	int VISIBILITY_UNCHECKED = 8;
	
	/**
	 * The index matches the VISIBILITY_ value, for example V[VISIBILITY_CHECKED] is "checked". OFF
	 * and ON are named "0" and "1".
	 */
	String[] V = { "0", "1", "focused", "unfocused", "focused_inactive", "selected", "anchor", "checked", "unchecked" };

	int LEFT = 0;
	int CENTER = 1;
	int RIGHT = 2;
	
	/**
	 * TOP and BOTTOM reuse the values 0 and 2 of LEFT and RIGHT, and no vertical constant is
	 * defined for 1.
	 */
	int TOP = 0;
	int BOTTOM = 2;

	IElem makeInstance();
	
	void render( IGraphics graphics, int width, int height, int state );

	void preprocess( cFileCache fileCache, cStyleSheet styleSheet );
	
	void reprocess();

	int getX1();
	int getY1();
	int getW();
	int getH();
	
	int getAnchorId();
	void setAnchorId( int id );

	int getAnchorIndex();

	IElem getAnchorElem();
	
	int getId();
	void setId( int id );
	
	cElems getElems();
	void setElems( cElems elems );
	
	int getOriginX();
	void setOriginX( int originX );
	
	int getOriginY();
	void setOriginY( int originY );
	
	void setDx( int dx );
	
	int getDx();
	
	void setDy( int dy );
	
	int getDy();
	
	cObj getObj();
	
	boolean isAnchorFloat();
	void setAnchorFloat( boolean anchorFloat );
	
	void setAnchorX( int anchorX );
	
	int getAnchorX();
	
	void setAnchorY( int anchorY );
	
	int getAnchorY();
	
	boolean isVisible();
	
	boolean isBlinking();
	void setBlinking( boolean blinking );
	
	boolean isPosAbs();
	
	boolean isPickable();
	void setPickable( boolean pickable );

	void setLayer( int layer );
	
	int getLayer();
	
	int getVisibility();
	void setVisibility( int visibility );
	
	boolean isChecked();

	String getType();
	
	int getMoveX();
	
	int getMoveY();
	
	boolean isMoveCompleted();
	
	boolean isMoving();
	
	/**
	 * moveRel takes offsets from the current place, while move takes target coordinates or a start
	 * and end element. All three forms take a duration.
	 */
	void moveRel( int dx, int dy, int time );
	
	void processMoving();
	
	void move( int x, int y, int time );
	
	void move( IElem startElem, IElem endElem, int time );
	
	int getCoordX();
	
	int getCoordY();
	
	void setPosAbs( boolean posAbs );

	void addRef();
	void delRef();
	int getRefCount();
	void setRefCount( int refCount );
	
	void addIndex( int index );
	
	int getIndex();
	void setIndex( int index );
	
	void validateCoords();

	boolean isAnimating();
	
	boolean isAnimCompleted();
	
	void animStart( int startDelay );
	void processAnim();
	
	IScriptObj getThisElemObj();
}
