/*
 * Sets out what a variable reference must do when script code reads or writes it through a
 * cScriptContext. It reports its source text, type and writability, and gets or sets a cVariant.
 * It also serializes itself with the engine and exposes an owner object.
 */
package alroLia.common.script.vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.IScriptObj;

public interface IScriptVar {

	String opcode(cScriptContext ctx) throws Throwable;

	int getType(cScriptContext ctx) throws Throwable;

	boolean isWritable(cScriptContext ctx) throws Throwable;

	cVariant getValue(cScriptContext ctx) throws Throwable;

	void setValue(cScriptContext ctx, cVariant vVal) throws Throwable;

	void load(DataInputStream is, cEngine engine, int version) throws IOException;

	void save(DataOutputStream os, cEngine engine) throws IOException;

	IScriptObj getOwnerObject(cScriptContext ctx) throws Throwable;

	cVariant unref(cScriptContext ctx) throws Throwable;

	/**
	 * True for cvarArg, cvarLocal, cvarOwner, cvarResult and cvarSender, and false for cvarGlobal
	 * and cvarObjProp.
	 */
	boolean isEnvReference();
}
