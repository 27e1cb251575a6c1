/*
 * Defines the contract for objects that scripts can handle: resolving to a concrete object,
 * assigning, turning into a cVariant, exposing properties addressed by index, and binary
 * persistence through the engine.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;

public interface IScriptObj
{
	public String opcode();
	public Object getThis();
	public boolean isEnvReference(); // ! ref to receiver context
	
	/**
	 * References such as cobjArg resolve to the object they point at, while plain objects return
	 * themselves.
	 */
	public IScriptObj getObj(cScriptContext context) throws Throwable;
	public void assign(cScriptContext context, IScriptObj o) throws Throwable;
	public cVariant unref(cScriptContext context);
	public Object getItem(cScriptContext context) throws Throwable;
	
	public String getType(cScriptContext context) throws Throwable;
	public int getPropCount(cScriptContext context) throws Throwable;
	public String getPropId(cScriptContext context, int index) throws Throwable;
	public int getPropType(cScriptContext context, int index) throws Throwable;
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable;
	/**
	 * index_hint lets a caller that cached an index skip the name search when the hint still names
	 * id.
	 */
	public int getPropIndex(cScriptContext context, String id, int index_hint) throws Throwable;
	public cVariant getPropValue(cScriptContext context, int index) throws Throwable;
	public void setPropValue(cScriptContext context, int index, cVariant value) throws Throwable;
	
	public void load(DataInputStream in, cEngine engine, int version) throws IOException;
	public void save(DataOutputStream out, cEngine engine) throws IOException;
}
