/*
 * Keeps a registry of prototype layers whose list positions serve as numeric class ids, so a
 * layer's class can be turned into a byte for storage and back again. The shared instance is built
 * by create. createLayer finds the prototype for an id, asks it for a fresh object through
 * newClassInstance and hands that object the style sheet. getClassId matches layers by runtime
 * class name.
 */
package alroLia.common.objs.layers;

import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;

public class cLayerFactory implements ILayerFactory {
	private final Vector m_classes;
	
	
	
	public static final cLayerFactory 	instance = create();
	
	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC 
	////////////////////////////////////////////////////////////////////////////////
	public int getCount() {
		return m_classes.size();
	}
	
	private ILayer getLayerClass(int index) {
		return (index>=0 && index<m_classes.size())? (ILayer)m_classes.elementAt(index) :null;
	}

	public int getClassId(ILayer layerObject) {
		String name = layerObject.getClass().getName();
		
		int i;
		// addClass refuses a second prototype of the same class, so at most one index can match
		// and the scan direction doesn't change the result.
		for (i = getCount()-1; i>=0; i--) {
			if (name.equals(getLayerClass(i).getClass().getName()))
				return i;
		}
		return -1;
	}
	
	public ILayer createLayer(cStyleSheet styleSheet, int classId) {
		ILayer result;
		try {
			result = getLayerClass(classId);
			if (result!=null) {
				result = result.newClassInstance(this);
				result.setStyleSheet(styleSheet);
				return result;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////
	// STATIC
	////////////////////////////////////////////////////////////////////////////////
	public static cLayerFactory create() {
		cLayerFactory factory = new cLayerFactory();
		try {
			// Call order fixes the ids (0 to 3 here), and cLayerset.save writes these ids per
			// layer, so reordering changes how stored layer data is read.
			factory.addClass(new cLayersetRef());
			factory.addClass(new cShapeLayer());
			factory.addClass(new cBorderLayer());
			factory.addClass(new cTileLayer());
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return factory;
	}
	
	
	public void addClass(ILayer layer) {
		if (getClassId(layer) == -1) {
			m_classes.addElement(layer);
		}
	}
	
	
	public cLayerFactory() {
		m_classes = new Vector();
	}
}
