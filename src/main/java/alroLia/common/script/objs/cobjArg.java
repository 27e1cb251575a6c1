package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;

public class cobjArg implements IScriptObj
{
	private String m_argId;
	private int m_argIndex;

	public cobjArg() { }
	
	/**
	 * Looks the index up by name and reports an error, without throwing, when the name is unknown
	 * (index -1) or names an argument that is not an object; the instance is still built either
	 * way.
	 */
	public cobjArg(cScript script, String argId)
	{
		m_argId = argId;
		m_argIndex = script.argIndexOf(argId);
		if(m_argIndex == -1)
		 script.getDebugConsole().error("unknown argument @"+m_argId);
		else if(!script.getArg(m_argIndex).isObj())
			script.getDebugConsole().error("not obj-argument @"+m_argId);
	}
	
	public cobjArg(String argId, int argIndex)
	{
		m_argId = argId;
		m_argIndex = argIndex;
	}

	public String opcode() { return "@"+m_argId; }
	public String getId() { return m_argId; }
	
	public Object getThis() { return (this); }
	/**
	 * True because the value lives in the calling context's argument list rather than in this
	 * object.
	 */
	public boolean isEnvReference() { return (true); }
	public IScriptObj getObj(cScriptContext context) throws Throwable { return (context.getScriptArgs().get(m_argIndex).getObj(context)); }
	public void assign(cScriptContext context, IScriptObj obj) { }
	public cVariant unref(cScriptContext context)
	{
		// When reading the argument throws, the error names it by its 1-based position, so index 0
		// shows as argument[1], and then the same lookup is tried again and its result returned.
		try { return (context.getScriptArgs().get(m_argIndex)); }
	 catch(Throwable t)
		{
			cScript script = context.getScript();
	 	context.error("undefined argument["+(m_argIndex+1)+"] @"+script.getArg(m_argIndex).getId());
			return (context.getScriptArgs().get(m_argIndex));
	 }
	}
	public Object getItem(cScriptContext context) throws Throwable
	{
		// Unlike the property methods below, this does not test getObj for null before calling
		// through it.
		return getObj(context).getItem(context);
	}

	/**
	 * Each of these calls getObj up to twice, once for the null test and once to forward the call.
	 */
	public String getType(cScriptContext context) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).getType(context) : ""); }	
	public int getPropCount(cScriptContext context) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).getPropCount(context) : 0); }
	public String getPropId(cScriptContext context, int index) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).getPropId(context, index) : null); }
	public int getPropType(cScriptContext context, int index) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).getPropType(context, index) : 0); }
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).isPropWritable(context, index) : false); }
	public int getPropIndex(cScriptContext context, String pr, int iHint) throws Throwable { return  ((getObj(context)!=null) ? getObj(context).getPropIndex(context, pr, iHint) : -1); }
	public cVariant getPropValue(cScriptContext context, int index)	throws Throwable
	{
		IScriptObj o = getObj(context);
		return ((o!=null) ? o.getPropValue(context, index) : cVariant.NULL);
	}
	public void setPropValue(cScriptContext context, int index, cVariant val) throws Throwable
	{
		IScriptObj o = getObj(context);
		if(o!=null) o.setPropValue(context, index, val);
	}

	public void load(DataInputStream in, cEngine engine, int version) throws IOException
	{
		m_argId = in.readUTF();
		// The index must fit in a signed byte: writeByte keeps only the low eight bits and
		// readByte sign-extends, so only 0 to 127 round-trip unchanged.
		m_argIndex = in.readByte();
	}

	public void save(DataOutputStream out, cEngine engine) throws IOException
	{
		out.writeUTF(m_argId);
		out.writeByte(m_argIndex);
	}
}
