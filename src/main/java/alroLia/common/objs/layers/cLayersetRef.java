/*
 * Stands in for a layerset by its index in the style sheet's layerset list and resolves that index
 * on every call instead of holding the set itself. Flag queries, file ids, rendering and cache
 * reduction are all forwarded to the resolved set, with neutral results (zero flags, null ids,
 * nothing drawn) when the index doesn't resolve. Only the index is stored, as a signed short, so
 * the style sheet must be set and its layersets loaded before a reference is used.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.cAncBounds;

public class cLayersetRef implements ILayer {
	private cStyleSheet m_styleSheet;
	
	////////////////////////////////////////////////////////////////////////////////
	// FIELDS
	////////////////////////////////////////////////////////////////////////////////
	private int m_refferedLayersetIndex;

	public final cLayerset _getLayerset() {
		// get returns null for an out-of-range index; callers check for that.
		return m_styleSheet.getLayersets().get(m_refferedLayersetIndex);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	////////////////////////////////////////////////////////////////////////////////
	public cLayersetRef() {
	}
	
	public cLayersetRef(int refferedLayersetIndex) {
		m_refferedLayersetIndex = refferedLayersetIndex;
	}
	
	public ILayer newClassInstance(ILayerFactory factory) {
		// The prototype's index isn't carried over; the new reference holds index 0 until load
		// sets one.
		return new cLayersetRef();
	}
	
	public cStyleSheet getStyleSheet() {
		return m_styleSheet;
	}
	
	public void setStyleSheet(cStyleSheet m_styleSheet) {
		this.m_styleSheet = m_styleSheet;
	}

	public int getStateOn() {
		cLayerset layerset = _getLayerset();
		// When unresolved, all four flag words are zero, so cLayerset's per-layer test passes this
		// reference, and the forwarded render then draws nothing.
		return layerset != null ? layerset.getStateOn() : 0;
	}

	public int getStateOff() {
		cLayerset layerset = _getLayerset();
		return layerset != null ? layerset.getStateOff() : 0;
	}

	public int getNotStateOn() {
		cLayerset layerset = _getLayerset();
		return layerset != null ? layerset.getNotStateOn() : 0;
	}

	public int getNotStateOff() {
		cLayerset layerset = _getLayerset();
		return layerset != null ? layerset.getNotStateOff() : 0;
	}

	public int[] getFileIds() {
		cLayerset layerset = _getLayerset();
		return layerset != null ? layerset.getFileIds() : null;
	}

	public void render(IGraphics g, cAncBounds r, int styleFlags) {
		cLayerset layerset = _getLayerset();
		if (layerset != null) {
			layerset.render(g, r, styleFlags);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC [qObject]
	////////////////////////////////////////////////////////////////////////////////
	public void load(DataInputStream in) throws IOException {
		// If readShort throws, the index stays at -1, which get treats as out of range.
		m_refferedLayersetIndex = -1;
		m_refferedLayersetIndex = in.readShort();
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeShort(m_refferedLayersetIndex);
	}
	
	public void reduceCachedObjsUse() {
		// cLayerset
		cLayerset layerset = _getLayerset();
		if (layerset != null) {
			layerset.reduceCachedObjsUse();
		}
	}

	public Object getThis() {
		return this;
	}

	public void release() {
	}
}
