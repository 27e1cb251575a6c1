/*
 * Refers to a global variable by name, resolving it on every access through findVar on the
 * context's view, so nothing about the target is cached. When findVar yields null, getType returns
 * 0, isWritable false and getValue cVariant.NULL, and setValue does nothing. Otherwise the value
 * is written into the found cVariant in place.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

public class cvarGlobal implements IScriptVar {

	private String m_globalVarId;

	public cvarGlobal() {}

	public cvarGlobal(String globalVarId) {
		this.m_globalVarId = globalVarId;
	}

	@Override
	public String opcode(cScriptContext ctx) {
		return "@" + m_globalVarId;
	}

	public String getId() {
		return m_globalVarId;
	}

	public cVariant var(cScriptContext ctx) throws Throwable {
		// The lookup by name repeats on each call, so a variable that appears or disappears
		// between calls is seen on the next access.
		return ctx.getView().findVar(ctx, m_globalVarId);
	}

	@Override
	public int getType(cScriptContext ctx) throws Throwable {
		cVariant vVal = var(ctx);
		return vVal == null? 0 : vVal.getType();
	}

	@Override
	public boolean isWritable(cScriptContext ctx) throws Throwable {
		return var(ctx) != null;
	}

	@Override
	public cVariant getValue(cScriptContext ctx) throws Throwable {
		cVariant vVal = var(ctx);
		return vVal == null? cVariant.NULL : vVal;
	}

	@Override
	public void setValue(cScriptContext ctx, cVariant vVal) throws Throwable {
		cVariant vTmp = var(ctx);
		if(vTmp != null) vTmp.setValue(ctx, vVal);
	}

	@Override
	public void load(DataInputStream is, cEngine engine, int version) throws IOException {
		// Only the name is serialized, so load and save each handle a single UTF string.
		m_globalVarId = is.readUTF();
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
		os.writeUTF(m_globalVarId);
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) {
		return null;
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		return var(ctx);
	}

	@Override
	public boolean isEnvReference() {
		return false;
	}
}
