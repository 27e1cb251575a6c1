/*
 * Refers to the running context's owner value, fetched through ctx.getVOwner on each access. It
 * holds no state, so load and save read and write nothing. isWritable always returns false, while
 * setValue writes into the owner cVariant when one is present.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

public class cvarOwner implements IScriptVar {
	@Override
	public String opcode(cScriptContext ctx) {
		return "@owner";
	}

	public String getId() {
		return "owner";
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
		return false;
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
	}

	@Override
	public void save(DataOutputStream os, cEngine engine) throws IOException {
	}

	@Override
	public IScriptObj getOwnerObject(cScriptContext ctx) {
		// Returns null because the owner is exposed as a value through unref, not as the object
		// holding a property the way cvarObjProp does.
		return null;
	}

	@Override
	public cVariant unref(cScriptContext ctx) throws Throwable {
		return ctx.getVOwner();
	}

	@Override
	public boolean isEnvReference() {
		return true;
	}
}
