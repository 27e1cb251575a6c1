/*
 * Every accessor first asks m_vObj for its object through getObj. When that yields null, getType
 * gives 0, isWritable false, getValue cVariant.NULL and unref null, and setValue does nothing.
 * Otherwise checkPropIndex runs before the property is read or written by index, so the cached
 * index is refreshed for the object in hand. Only the object cVariant and the property name are
 * saved, and load clears the index so it is resolved again on first use.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

/**
 * Reference to a property of an object; the property index is resolved lazily
 * and re-resolved when the object type changes.
 */
public class cvarObjProp implements IScriptVar {
	private cVariant m_vObj;
	private String m_propId;
	/**
	 * -1 means not yet resolved. getPropIndex may also return -1 for an unknown property, and that
	 * property is then looked up again on the next access.
	 */
	private int m_propIndex = -1;
	String m_objType;

	/**
	 * empty Constructor
	 */
	public cvarObjProp() {
	}

	public cvarObjProp(cVariant vObj, String propId) {
		this.m_vObj = vObj;
		this.m_propId = propId;
	}

	@Override
	public String opcode(cScriptContext ctx) throws Throwable {
		IScriptObj objBase = m_vObj.getObj(ctx);
		return objBase == null? "null." + m_propId : objBase.opcode() + "." + m_propId;
	}

	private void checkPropIndex(IScriptObj objBase, cScriptContext ctx) throws Throwable {
		String type = objBase.getType(ctx);
		// Resolves again when no index is cached or the type differs from the last one seen. For
		// example, if index 3 is cached for type A and the object is now of type B, the index is
		// recomputed and the old 3 is passed as a hint.
		if (m_propIndex == -1 || (m_objType != null && !type.equals(m_objType))) {
			m_objType = type;
			m_propIndex = objBase.getPropIndex(ctx, m_propId, m_propIndex);
			if (m_propIndex == -1) ctx.error("unknown object property : " + m_propId);
		}
	}

	@Override
	public int getType(cScriptContext ctx) throws Throwable {
		// return type of property
		IScriptObj objBase = m_vObj.getObj(ctx);
		int ret;
		if (objBase == null) {
			ret = 0;
		} else {
			checkPropIndex(objBase, ctx);
			ret = objBase.getPropType(ctx, m_propIndex);
		}
		return ret;
	}

	@Override
	public boolean isWritable(cScriptContext ctx) throws Throwable {
		IScriptObj objBase = m_vObj.getObj(ctx);
		boolean ret;
		if (objBase == null) {
			ret = false;
		} else {
			checkPropIndex(objBase, ctx);
			ret = objBase.isPropWritable(ctx, m_propIndex);
		}
		return ret;
	}

	@Override
	public cVariant getValue(cScriptContext ctx) throws Throwable {
		IScriptObj objBase = m_vObj.getObj(ctx);
		cVariant v;
		if (objBase == null) {
			v = cVariant.NULL;
		} else {
			checkPropIndex(objBase, ctx);
			v = objBase.getPropValue(ctx, m_propIndex);
		}
		return v;
	}

	@Override
	public void setValue(cScriptContext ctx, cVariant vVal) throws Throwable {
		IScriptObj objBase = m_vObj.getObj(ctx);
		if (objBase != null) {
			checkPropIndex(objBase, ctx);
			objBase.setPropValue(ctx, m_propIndex, vVal);
		}
	}

	@Override
	public void load(DataInputStream is, cEngine engine, int version) throws IOException {
		m_vObj = new cVariant();
		m_vObj.load(is, engine, version);
		m_propId = is.readUTF();
		m_propIndex = -1;
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
		m_vObj.save(os, engine);
		os.writeUTF(m_propId);
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) throws Throwable {
		return m_vObj.getObj(ctx);
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		IScriptObj objBase = getOwnerObject(ctx);
		if (objBase == null) return null;
		checkPropIndex(objBase, ctx);
		return objBase.getPropValue(ctx, m_propIndex);
	}

	@Override
	public boolean isEnvReference() {
		return false;
	}

	public cVariant getVObj() {
		return m_vObj;
	}

	public void setVObj(cVariant vObj) {
		m_vObj = vObj;
	}

}
