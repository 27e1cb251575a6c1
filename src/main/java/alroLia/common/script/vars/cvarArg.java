/*
 * Refers to one script argument by its position in the context's argument list, keeping the name
 * for display and serialization beside the resolved index. Each accessor goes through unref. When
 * the slot holds null, getType gives 0, isWritable false and getValue cVariant.NULL. Otherwise
 * setValue writes into the existing cVariant instead of replacing the slot.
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

public class cvarArg implements IScriptVar {
	private String m_argId;
	private int m_argIndex;

	public cvarArg() {}

	public cvarArg(cScript who, String argId) {
		this.m_argId = argId;
		if (m_argId.equals("owner")) {
			m_argIndex = 0; // first arg is owner
		} else {
			// argIndexOf gives -1 for an unknown name; the error goes to the debug console, but
			// the reference is still built with index -1.
			m_argIndex = who.argIndexOf(argId);
			if (m_argIndex == -1) {
				who.getDebugConsole().error("unknown argument @" + argId);
			}
		}
	}

	public cvarArg(String argId, int argIndex) {
		this.m_argId = argId;
		this.m_argIndex = argIndex;
	}

	@Override
	public String opcode(cScriptContext ctx) {
		return "@" + m_argId;
	}

	public String getId() {
		return m_argId;
	}

	public cVariant var(cScriptContext ctx) throws Throwable {
		return unref(ctx);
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
		if (vTmp != null) vTmp.setValue(ctx, vVal);
	}

	@Override
	public void load(DataInputStream is, cEngine engine, int version) throws IOException {
		m_argId = is.readUTF();
		// The index is stored as one signed byte, so it reads back unchanged only within
		// -128..127, a range that includes the -1 marker.
		m_argIndex = is.readByte();
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
		os.writeUTF(m_argId);
		os.writeByte(m_argIndex);
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) {
		return null;
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		cVariant v;
		try{
			// Any failure of the lookup, such as an index outside the list, is caught here and
			// reported through ctx.error with a one-based position.
			v = ctx.getScriptArgs().get(m_argIndex);
		} catch(Throwable e){
			cScript who = ctx.getScript();
			ctx.error("undefined argument[" + (m_argIndex+1) + "] @" + who.getArg(m_argIndex).getId());
			v = ctx.getScriptArgs().get(m_argIndex);
		}
		return v;
	}

	@Override
	public boolean isEnvReference() {
		return true;
	}
}
