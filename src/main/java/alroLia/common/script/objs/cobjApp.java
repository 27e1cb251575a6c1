package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cApp;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjApp implements IScriptObj
{
	cApp m_app;

	public cobjApp() { }
	public cobjApp(cApp item) { m_app = item; }
	
	public static final String TYPE = "app";
	/**
	 * Each PROPS_TYPE byte packs the value type in the low seven bits and the writable flag in the
	 * top bit, so 16 means type 16, read-only.
	 */
	protected static final int F_WRITABLE = 128;
	protected static final int MASK_TYPE = 127;
	public static final int PR_NAME = 0;
	public static final int PR_HASH_CODE = 1;

	public static String PROPS_ID[] = new String[] {"name", "hashCode"};
	// low bits: value type, F_WRITABLE: property can be set
	public static byte PROPS_TYPE[] = new byte[]
	{
		 16,
		 4,
	};

	// API
	public String opcode()
	{
		// Shows the wrapped app's hash code in hex plus its name, or null when none is wrapped.
		return "app("+(m_app==null?"null":(Integer.toHexString(m_app.hashCode())+":"+m_app.getName()))+")";
	}
	
	public String getType(cScriptContext context) throws Throwable { return TYPE; }
	
	public int getPropCount(cScriptContext context) throws Throwable { return PROPS_ID.length; }
	
	public int getPropIndex(cScriptContext context, String pr, int iHint) throws Throwable
	{
		// The hint is used as-is only when it is in range and its entry equals pr; otherwise
		// PROPS_ID is searched by name. For example, "hashCode" with hint 0 fails the compare, and
		// the search finds 1.
		return (!U.isValidIndex(iHint, PROPS_ID.length) || !PROPS_ID[iHint].equals(pr)) ? U.ar_indexOf(pr, PROPS_ID) : iHint;
	}
	
	public String getPropId(cScriptContext context, int index) throws Throwable { return  (U.isValidIndex(index, PROPS_ID.length)) ? PROPS_ID[index] : null; }
	public int getPropType(cScriptContext context, int index) throws Throwable { return  (U.isValidIndex(index, PROPS_ID.length)) ? (PROPS_TYPE[index] & MASK_TYPE ) : 0; }
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable { return U.isValidIndex(index, PROPS_ID.length) && ((PROPS_TYPE[index] & F_WRITABLE) !=0); }

	public cVariant getPropValue(cScriptContext context, int index) throws Throwable
	{
		// m_app can be null after the no-argument constructor; reads then warn and yield NULL.
		if(m_app == null)
		{
			context.getDebugConsole().warning("null page");
			return (cVariant.NULL);
		}
		
		switch(index)
		{
			case PR_NAME: return new cVariant(m_app.getName());
			case PR_HASH_CODE: return new cVariant(m_app.hashCode());
		}

		return (cVariant.NULL);
	}
	
	public void setPropValue(cScriptContext context, int index, cVariant val) throws Throwable
	{
		if(m_app == null)
		{
			context.getDebugConsole().warning("null item");
			return;
		}

		// Neither property carries F_WRITABLE, so every call returns here without changing the
		// app.
		if(!isPropWritable(context, index))
			return;
	}
	
	public void load(DataInputStream in, cEngine engine, int version) throws IOException { }
	public void save(DataOutputStream out, cEngine engine) throws IOException {	}
	public Object getThis() { return (this); }
	public boolean isEnvReference() { return (false); }
	/**
	 * Only another cobjApp is accepted, and both then share the same cApp reference; any other
	 * value leaves m_app unchanged.
	 */
	public void assign(cScriptContext context, IScriptObj value) throws Throwable
	{
		if(value.getThis() instanceof cobjApp)
			m_app = ((cobjApp)value.getThis()).m_app;
	}
	public IScriptObj getObj(cScriptContext context) throws Throwable
	{
		return this;
	}
	public Object getItem(cScriptContext context) throws Throwable
	{
		return m_app;
	}

	public cVariant unref(cScriptContext context) {	return new cVariant(this); }
}
