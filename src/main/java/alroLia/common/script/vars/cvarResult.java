/*
 * Refers to the running context's result slot, fetched through ctx.getResult on each access. It
 * holds no state of its own, so load and save touch no bytes. A null result gives getType 0,
 * isWritable false and getValue cVariant.NULL; otherwise setValue writes into the result cVariant
 * in place.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

public class cvarResult implements IScriptVar {
	@Override
	public String opcode(cScriptContext ctx) {
		return "@result";
	}

	public String getId() {
		return "result";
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
		// Writable exactly when the context has a result cVariant to write into.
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
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) {
		return null;
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		return ctx.getResult();
	}

	@Override
	public boolean isEnvReference() {
		return true;
	}
}
