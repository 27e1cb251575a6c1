/*
 * Refers to a script's local variable by the index its name had in the script's local variable
 * list when the reference was built. At run time that same index is read from the context's local
 * variables, so both lists must keep the same order. A null slot gives type 0, not writable and
 * cVariant.NULL. Otherwise setValue writes into the slot's cVariant in place.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

public class cvarLocal implements IScriptVar {
	private String m_localVarId;
	private int m_varIndex;

	public cvarLocal() {
	}

	public cvarLocal(cScript who, String localVarId) {
		this.m_localVarId = localVarId;
		// indexOfId gives -1 for an unknown name; the error goes to the debug console and the
		// reference keeps index -1.
		m_varIndex = who.getLocalVars().indexOfId(localVarId);
		if (m_varIndex == -1) {
			who.getDebugConsole().error("unknown variable @" + localVarId);
		}
	}

	@Override
	public String opcode(cScriptContext ctx) {
		return "@" + m_localVarId;
	}

	public String getId() {
		return m_localVarId;
	}

	public cVariant var(cScriptContext ctx) throws Throwable {
		return ctx.getLocalVars().get(m_varIndex);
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
		m_localVarId = is.readUTF();
		// The index is stored as one signed byte, so it reads back unchanged only for -128..127,
		// which covers the -1 marker.
		m_varIndex = is.readByte();
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
		os.writeUTF(m_localVarId);
		os.writeByte(m_varIndex);
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) {
		return null;
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		return ctx.getLocalVars().get(m_varIndex);
	}

	@Override
	public boolean isEnvReference() {
		return true;
	}

}
