package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.utils.U;

public class cobjArray implements IScriptObj
{
	cVariants m_items;

	public cobjArray() { m_items = new cVariants(); }
	/**
	 * A null argument is replaced by an empty list.
	 */
	public cobjArray(cVariants items) 
	{
		if(items !=null) m_items = items;
		 else m_items = new cVariants();
	}

	public static final String TYPE = "array";
	protected static final int F_WRITABLE = 128;
	protected static final int MASK_TYPE = 127;
	public static final int PR_SIZE = 0;
	public static final int PR_FIRST = 1;
	public static final int PR_LAST = 2;
	public static final int PR_COPY = 3;
	public static final int PR_PUSH = 4;

	public static String PROPS_ID[] = new String[] {"size","first","last", "copy", "push"};
	// low bits: value type, F_WRITABLE: property can be set
	public static byte PROPS_TYPE[] = new byte[]
	{
		 (byte)(4 | F_WRITABLE),
		 (byte)F_WRITABLE,
		 (byte)F_WRITABLE,
		 24,
		 (byte)F_WRITABLE,
	};

	// API
	public String opcode() {	return "array("+Integer.toHexString(m_items.hashCode())+") "+m_items; }

	public String getType(cScriptContext context) throws Throwable { return TYPE; }

	public int getPropCount(cScriptContext context) throws Throwable { return PROPS_ID.length; }

	public int getPropIndex(cScriptContext context, String pr, int iHint) throws Throwable {
		return (!U.isValidIndex(iHint, PROPS_ID.length) || !PROPS_ID[iHint].equals(pr)) ? U.ar_indexOf(pr, PROPS_ID) : iHint;
	}

	public String getPropId(cScriptContext context, int index) throws Throwable { return  (U.isValidIndex(index, PROPS_ID.length)) ? PROPS_ID[index] : null; }
	public int getPropType(cScriptContext context, int index) throws Throwable { return  (U.isValidIndex(index, PROPS_ID.length)) ? (PROPS_TYPE[index] & MASK_TYPE ) : 0; }
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable { return U.isValidIndex(index, PROPS_ID.length) && ((PROPS_TYPE[index] & F_WRITABLE) !=0); }

	public cVariant getPropValue(cScriptContext context, int index) throws Throwable
	{
		if(m_items == null) {
			context.getDebugConsole().warning("null array");
			return (cVariant.NULL);
		}

		try
		{
			// The size is read once so first and last index only when it is above zero; for an
			// empty list both break out and fall through to NULL.
			int size = m_items.count();
			switch(index)
			{
				case PR_SIZE:	return new cVariant(m_items.count());
				case PR_FIRST:	if(size>0)	return m_items.get(0); break;
				case PR_LAST:		if(size>0)	return m_items.get(size-1); break;
				// Copy wraps a copy of the list in a new array object, so changes to the result do
				// not reach this array's list object.
				case PR_COPY:		return new cVariant(new cobjArray(m_items.makeCopy()));
			}
		} catch(Throwable t) { }

		return (cVariant.NULL);
	}

	public void setPropValue(cScriptContext context, int index, cVariant val) throws Throwable
	{
		if(m_items == null) {
			context.getDebugConsole().warning("null array");
			return;
		}

		// copy is the one read-only property, so writing it stops here.
		if(!isPropWritable(context, index))
			return;

		// Any exception from the list or from val is swallowed, so a failed write returns normally
		// and leaves whatever the list holds at that point.
		try
		{
			int size = m_items.count();
			switch(index)
			{
				case PR_SIZE: m_items.setSize(val.getInt(context)); break;
				// first and last overwrite the value inside the existing element rather than
				// replacing the element, while push appends val as a new last element.
				case PR_FIRST:	if(size>0) m_items.get(0).setValue(context, val); break;
				case PR_LAST:		if(size>0) m_items.get(size-1).setValue(context, val); break;
				case PR_PUSH:		m_items.appendVariant(val); break;
			}
		}
		catch(Throwable t) { }
	}

	public void load(DataInputStream in, cEngine engine, int version) throws IOException
	{
		// The list is emptied first so loaded elements do not follow the old ones.
		m_items.reset();
		int count = in.readInt();
		for(int i=0; i<count; ++i)
		{
			cVariant v = new cVariant();
			v.load(in, engine, version);
			m_items.appendVariant(v);
		}
	}

	public void save(DataOutputStream out, cEngine engine) throws IOException
	{
		int count = m_items.count();
		out.writeInt(count);
		for(int i=0; i<count; ++i)
			m_items.get(i).save(out, engine);
	}

	public Object getThis() { return (this); }
	public boolean isEnvReference() { return (false); }
	public void assign(cScriptContext context, IScriptObj value) throws Throwable
	{
		// Only another cobjArray is accepted; any other value leaves the list unchanged.
		if(value.getThis() instanceof cobjArray)
			m_items = ((cobjArray)value.getThis()).m_items.extractArgs(context, 0);
	}

	public IScriptObj getObj(cScriptContext context) throws Throwable { return (this); }
	public Object getItem(cScriptContext context) throws Throwable { return m_items; }
	public cVariant unref(cScriptContext context) {	return new cVariant(this); }
}
