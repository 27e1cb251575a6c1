/*
 * Holds an ordered group of layers that render together, along with two summaries: the OR of every
 * layer's on/off state flags, and a merged, duplicate-free list of the file ids the layers use.
 * add keeps both summaries current. load rebuilds the group by reading class ids and creating each
 * layer through the factory. render first tests the group's summary flags against the caller's
 * styleFlags and only then tests each layer on its own flags.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cAncBounds;

public class cLayerset implements ILayer  {
	private int m_orFlagsOn;
	private int m_orFlagsOff;
	private int[] m_fileIds;
	private String m_id;

	private ILayerFactory m_factory;
	private final Vector m_layers;
	
	private cStyleSheet m_styleSheet;
	
	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	////////////////////////////////////////////////////////////////////////////////
	public cLayerset(ILayerFactory factory, cStyleSheet styleSheet) {
		m_layers = new Vector();
		m_factory = factory;
		m_styleSheet = styleSheet;
	}
	
	public cStyleSheet getStyleSheet() {
		return m_styleSheet;
	}
	
	public void setStyleSheet(cStyleSheet m_styleSheet) {
		this.m_styleSheet = m_styleSheet;
	}
	
	public ILayerFactory getFactory() {
		return m_factory;
	}
	
	public void setFactory(ILayerFactory m_factory) {
		this.m_factory = m_factory;
	}

	public ILayer newClassInstance(ILayerFactory m_factory) {
		return new cLayerset(m_factory, m_styleSheet);
	}
	
	public String getId() {
		return m_id;
	}
	
	public void setId(String m_id) {
		this.m_id = m_id;
	}
	
	public int count() {
		return m_layers.size();
	}
	
	public int getStateOn() {
		return m_orFlagsOn;
	}

	public int getStateOff() {
		return m_orFlagsOff;
	}

	/**
	 * A set has no not-flags of its own, so a set reached through a cLayersetRef never fails the
	 * not-conditions of the per-layer test.
	 */
	public int getNotStateOn() {
		return 0;
	}

	public int getNotStateOff() {
		return 0;
	}

	public int[] getFileIds() {
		return m_fileIds;
	}

	public void render(IGraphics g, cAncBounds r, int styleFlags) {	
		// filterOr included
		if (m_orFlagsOn==0 && m_orFlagsOff==0 || ((m_orFlagsOn&styleFlags)!=0 || ((m_orFlagsOff&styleFlags) != m_orFlagsOff))) {			
			// render layers
			ILayer layer;
			int i, count = m_layers.size();
			for (i = 0; i < count; i++) {
				layer = (ILayer)m_layers.elementAt(i);

				// filterOr included
				int layerOrFlagsOn = layer.getStateOn(), layerOrFlagsOff = layer.getStateOff(), layerNotOrFlagsOn = layer.getNotStateOn(), layerNotOrFlagsOff = layer.getNotStateOff();
				// A layer renders if all four of its flag words are zero, or if it passes the same
				// on/off test as the set and, in addition, none of its not-on flags is set and
				// every one of its not-off flags is set.
				if (
					layerOrFlagsOn==0 && layerOrFlagsOff==0 && layerNotOrFlagsOn==0 && layerNotOrFlagsOff==0 || 
					(
						((layerOrFlagsOn&styleFlags)!=0 || ((layerOrFlagsOff&styleFlags) != layerOrFlagsOff)) &&  
						((layerNotOrFlagsOn&styleFlags)==0 && ((layerNotOrFlagsOff&styleFlags) == layerNotOrFlagsOff))
					)
				) {
					layer.render(g, r, styleFlags);
				}
				g.restoreClip();
			}	
		}
	}

	////////////////////////////////////////////////////////////
	// PUBLIC
	////////////////////////////////////////////////////////////	
	public void reset() {
		m_id = null;
		m_orFlagsOn = 0;
		m_orFlagsOff = 0;
		m_fileIds = null;
		m_layers.removeAllElements();
	}
	
	public void add(ILayer layer) {
		// Layers whose class the factory doesn't know are reported and dropped, so every stored
		// layer has a class id that save can write.
		if (m_factory.getClassId(layer)==-1) {
			TRACE.error("[ERROR] adding to layerset, unknown class");
		}
		else {
			// style flags
			m_layers.addElement(layer);
			m_orFlagsOn |= layer.getStateOn();
			m_orFlagsOff |= layer.getStateOff();
	
			// file ids
			int[] b = layer.getFileIds();
			if (b != null) {
				int i, a, c;
				
				// start
				for (a = b.length, c = (m_fileIds==null? 0 : m_fileIds.length), i = a-1, m_fileIds = U.ar_resize(m_fileIds, c+a); i>=0; i--) {
					a = b[i];
					if (U.ar_indexOf(a, m_fileIds, c) == -1) {
						m_fileIds[c] = a;
						c++;
					}
				}
	
				// finish
				m_fileIds = U.ar_resize(m_fileIds, c);
			}
		}
	}
	
	////////////////////////////////////////////////////////////
	// PUBLIC [qObject]
	////////////////////////////////////////////////////////////	
	public void load(DataInputStream in) throws IOException {
		reset();
		m_id = in.readUTF();

		ILayer layer;
		// Format: UTF id, unsigned short layer count, then for each layer an unsigned class-id
		// byte followed by that layer's own data.
		int classId, i, count = in.readUnsignedShort();
		for (i = 0; i < count; i++) {
			classId = in.readUnsignedByte();

			layer = m_factory.createLayer(m_styleSheet, classId);
			// The layer loads before add, so add merges its loaded flags and file ids.
			layer.load(in);
				   
			add(layer);
		}
	}
	
	public void save(DataOutputStream out) throws IOException {
		out.writeUTF(m_id);
		
		ILayer layer;
		int i, count = m_layers.size();
		// writeShort and writeByte keep the low 16 and 8 bits, matching the unsigned reads in
		// load.
		out.writeShort(count);
		for (i = 0; i < count; i++) {
			layer = (ILayer)m_layers.elementAt(i);
			out.writeByte(m_factory.getClassId(layer));
			
			layer.save(out);
		}
	}

	public void reduceCachedObjsUse() {
		// Layers are asked to reduce cache use only when the set has collected file ids, that is,
		// when some added layer reported ids.
		if (m_fileIds!=null) {
			int i, count = m_layers.size(); 
			for (i = 0; i < count; i++) {
				((ILayer)m_layers.elementAt(i)).reduceCachedObjsUse();
			}
		}
	}
	
	public Object getThis() {
		return this;
	}

	public void release() {
	}
}
