/*
 * Holds one dynamically typed script value (an int, long, string, variable reference, object or
 * command) along with an optional id and packed type and visibility flags. Readers such as getInt
 * and getString convert the held value into the requested form. Variable, command and
 * nested-variant values are resolved through cScriptContext on each read, and writers go through
 * the same kinds of indirection. Setters convert the incoming value into the variant's current
 * type rather than replacing that type. load and save write the id, the flags and the payload to a
 * binary stream in the same order, handing variables, objects and commands to cEngine.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.vars.IScriptVar;

public class cVariant
{
	// internal types of var type
	public final static int F_TYPE_VARIANT	= 0 << 2;
	public final static int F_TYPE_NONE		= 0 << 2;
	public final static int F_TYPE_INT		= 1 << 2;
	public final static int F_TYPE_LONG		= 2 << 2;
	public final static int F_TYPE_REAL		= 3 << 2;
	public final static int F_TYPE_STRING	= 4 << 2;
	public final static int F_TYPE_VAR		= 5 << 2;
	public final static int F_TYPE_OBJ		= 6 << 2;
	public final static int F_TYPE_CMD		= 7 << 2;

	/**
	 * Indexed by type code shifted right by SHIFT_TYPE, e.g. F_TYPE_OBJ is 24, 24 >> 2 is 6, and
	 * index 6 is "obj".
	 */
	private final static String TYPES[]		= {"variant", "int", "long", "real", "string", "var", "obj", "cmd"};

	public final static int SHIFT_TYPE		= 2;
	/**
	 * Equals 7 << 2, which is 28 or binary 11100, so it covers all three type bits.
	 */
	public final static int MASK_TYPE		= F_TYPE_CMD;

	public final static int F_VISIBILITY_PUBLIC		= 0;
	public final static int F_VISIBILITY_PROTECTED	= 1;
	public final static int F_VISIBILITY_PRIVATE	= 2;

	/**
	 * Covers bits 0 and 1, which hold one of the three visibility levels.
	 */
	public final static int MASK_VISIBILITY	= 3;
	
	/**
	 * Shared instances; setType, set and the value setters return early for them so their type and
	 * value stay fixed.
	 */
	public final static cVariant NULL = new cVariant();
	public final static cVariant TRUE = new cVariant(1);

	/**
	 * Low two bits hold visibility, the next three hold the type code.
	 */
	private int m_flags;
	/**
	 * Boxed Integer or Long, a String, an IScriptVar, an IScriptObj, a cCmd, or a nested cVariant
	 * when the type is F_TYPE_VARIANT.
	 */
	private Object m_val;
	private String m_id;

	public cVariant()
	{
		m_flags |= F_TYPE_VARIANT;
	}

	/**
	 * Booleans are stored as int 1 or 0, with no separate boolean type.
	 */
	public cVariant( boolean val )
	{
		m_flags |= F_TYPE_INT;
		m_val = new Integer(val ? 1: 0);
	}

	public cVariant( int val )
	{
		m_flags |= F_TYPE_INT;
		m_val = new Integer(val);
	}

	public cVariant( long val )
	{
		m_flags |= F_TYPE_LONG;
		m_val = new Long(val);
	}

	public cVariant( String val )
	{
		m_flags |= F_TYPE_STRING;
		m_val = val;
	}

	public cVariant( IScriptVar val )
	{
		m_flags |= F_TYPE_VAR;
		m_val = val;
	}

	public cVariant( IScriptObj val )
	{
		m_flags |= F_TYPE_OBJ;
		m_val = val;
	}

	public cVariant( cCmd val )
	{
		m_flags |= F_TYPE_CMD;
		m_val = val;
	}

	public cVariant( String id, int val )
	{
		m_id = id;
		m_flags |= F_TYPE_INT;
		m_val = new Integer(val);
	}

	public cVariant( String id, long val )
	{
		m_id = id;
		m_flags |= F_TYPE_LONG;
		m_val = new Long(val);
	}

	public cVariant( String id, String val )
	{
		m_id = id;
		m_flags |= F_TYPE_STRING;
		m_val = val;
	}

	public cVariant( String id, IScriptVar val )
	{
		m_id = id;
		m_flags |= F_TYPE_VAR;
		m_val = val;
	}

	public cVariant( String id, IScriptObj val )
	{
		m_id = id;
		m_flags |= F_TYPE_OBJ;
		m_val = val;
	}

	public cVariant( String id, cCmd val )
	{
		m_id = id;
		m_flags |= F_TYPE_CMD;
		m_val = val;
	}

	/**
	 * Only the type bits are taken from the source, so the copy starts with public visibility; the
	 * value object itself is shared.
	 */
	public cVariant( cVariant val )
	{
		m_id = val.m_id;
		m_flags = val.getType();
		m_val = val.m_val;
	}

	public int getType()
	{
		return (m_flags & MASK_TYPE);
	}

	public String getTypeInfo()
	{
		return TYPES[getType() >> SHIFT_TYPE];
	}

	public void setType( int type )
	{
		if ( NULL == this || TRUE == this )
			return;

		// Clears the old type bits and merges in the new ones, leaving the visibility bits
		// untouched.
		m_flags = (m_flags & ~MASK_TYPE)|(type & MASK_TYPE);
	}

	public int getVisibility()
	{
		return m_flags & MASK_VISIBILITY;
	}

	public boolean isVisible( int v )
	{
		// A member is visible when the caller's level is at least its own: a private member (2)
		// passes only for v = 2, while a public member (0) passes for any v >= 0.
		return v >= getVisibility();
	}

	public void setVisibilityPublic()
	{
		m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PUBLIC;
	}

	public void setVisibilityProtected()
	{
		m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PROTECTED;
	}

	public void setVisibilityPrivate()
	{
		m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PRIVATE;
	}

	public String getId()
	{
		return m_id;
	}

	public void setId( String id )
	{
		m_id = id;
	}

	public boolean isNull()
	{
		return m_val == null;
	}

	public boolean isAny()
	{
		return getType() == F_TYPE_VARIANT;
	}

	public boolean isInt()
	{
		return getType() == F_TYPE_INT;
	}

	public boolean isLong()
	{
		return getType() == F_TYPE_LONG;
	}

	public boolean isReal()
	{
		return getType() == F_TYPE_REAL;
	}

	public boolean isNumeric()
	{
		return isInt()||isLong()||isReal();
	}

	public boolean isString()
	{
		return getType() == F_TYPE_STRING;
	}

	public boolean isVar()
	{
		return getType() == F_TYPE_VAR;
	}

	public boolean isObj()
	{
		return getType() == F_TYPE_OBJ;
	}

	public boolean isCmd()
	{
		return getType() == F_TYPE_CMD;
	}

	/**
	 * Copies id, type and value from another variant but keeps this variant's own visibility bits.
	 */
	public void set( cVariant val )
	{
		if ( NULL == this || TRUE == this )
			return;

		m_id = val.m_id;
		setType(val.getType());
		m_val = val.m_val;
	}

	/**
	 * A null value yields 0. Nested variants, variables and commands are resolved recursively
	 * before converting. Longs keep only their low 32 bits, so 4294967297L gives 1. Types with no
	 * case of their own, such as real, and a failed string parse or an object value, all end at
	 * the exception after the switch.
	 */
	public int getInt( cScriptContext ctx ) throws Throwable
	{
		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VARIANT:
				return ((cVariant)m_val).getInt(ctx);
			case F_TYPE_INT:
				return ((Integer)m_val).intValue();
			case F_TYPE_LONG:
				return (int)((Long)m_val).longValue();
			case F_TYPE_STRING:
				try
				{
					return Integer.parseInt((String)m_val);
				}
				catch ( NumberFormatException e )
				{
					// Control then leaves the switch and reaches the exception below.
					ctx.error("[variant.getInt] error convert string '"+m_val+"' to integer");
				}
				break;
			case F_TYPE_VAR:
				return ((IScriptVar)m_val).getValue(ctx).getInt(ctx);
			case F_TYPE_OBJ:
				ctx.error("[variant.getInt] error convert obj to integer");
				break;
			case F_TYPE_CMD:
				return getCmd().exec(ctx).getInt(ctx);
			}
			throw new Exception();
		}

		return 0;
	}

	/**
	 * Follows the same path as getInt; an int is widened without loss.
	 */
	public long getLong( cScriptContext ctx ) throws Throwable
	{
		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VARIANT:
				return ((cVariant)m_val).getLong(ctx);
			case F_TYPE_INT:
				return ((Integer)m_val).intValue();
			case F_TYPE_LONG:
				return ((Long)m_val).longValue();
			case F_TYPE_STRING:
				try
				{
					return Long.parseLong((String)m_val);
				}
				catch ( NumberFormatException e )
				{
					ctx.error("[variant.getLong] error convert string '"+m_val+"' to long");
				}
				break;
			case F_TYPE_VAR:
				return ((IScriptVar)m_val).getValue(ctx).getLong(ctx);
			case F_TYPE_OBJ:
				ctx.error("[variant.getLong] error convert obj to long");
				break;
			case F_TYPE_CMD:
				return getCmd().exec(ctx).getLong(ctx);
			}
			throw new Exception();
		}

		return 0;
	}

	/**
	 * A null value yields the empty string. Ints, longs and strings use toString; objects are
	 * reported and then end in the exception.
	 */
	public String getString( cScriptContext ctx ) throws Throwable
	{
		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VARIANT:
				return ((cVariant)m_val).getString( ctx );
			case F_TYPE_INT:
			case F_TYPE_LONG:
			case F_TYPE_STRING:
				return m_val.toString();
			case F_TYPE_VAR:
				return ((IScriptVar)m_val).getValue(ctx).getString(ctx);
			case F_TYPE_OBJ:
				ctx.error("[variant.getString] error convert obj to string");
				break;
			case F_TYPE_CMD:
				return ((cCmd)m_val).exec(ctx).getString(ctx);
			}
			throw new Exception();
		}

		return "";
	}

	/**
	 * Raw cast with no resolution step; it is meant for variants already known to hold a variable.
	 */
	public IScriptVar _getVar() throws Throwable
	{
		return (IScriptVar)m_val;
	}

	/**
	 * Returns null for a null value and for any type other than variant, var or cmd, so callers
	 * must check the result.
	 */
	public IScriptVar getVar( cScriptContext ctx ) throws Throwable
	{
		IScriptVar v = null;

		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VARIANT:
				v = ((cVariant)m_val).getVar(ctx);
				break;
			case F_TYPE_VAR:
				v = (IScriptVar)m_val;
				break;
			case F_TYPE_CMD:
				v = ((cCmd)m_val).exec(ctx).getVar(ctx);
				break;
			}
		}

		return v;
	}

	public IScriptObj _getObj() throws Throwable
	{
		return (IScriptObj)m_val;
	}

	/**
	 * Variables are unreferenced before their object is taken. Types other than variant, var, obj
	 * and cmd are reported and then raise an exception; a null value returns null.
	 */
	public IScriptObj getObj( cScriptContext ctx ) throws Throwable
	{
		IScriptObj o = null;

		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VARIANT:
				o = ((cVariant)m_val).getObj(ctx);
				break;
			case F_TYPE_VAR:
				o = ((IScriptVar)m_val).unref(ctx).getObj(ctx);
				break;
			case F_TYPE_OBJ:
				o = (IScriptObj)m_val;
				break;
			case F_TYPE_CMD:
				o = ((cCmd)m_val).exec(ctx).getObj(ctx);
				break;
			default:
				ctx.error("[variant.getObj] error convert "+getTypeInfo()+" to obj");
				throw new Exception();
			}
		}
		
		return o;
	}

	/**
	 * Needs no context because it only unwraps nested variants and never executes anything; other
	 * types return null.
	 */
	public cCmd getCmd()
	{
		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			return ((cVariant)m_val).getCmd();
		case F_TYPE_CMD:
			return (cCmd)m_val;
		}

		return null;
	}

	/**
	 * For var and obj types the null is written into the referenced variable or object, and this
	 * variant keeps its own reference. Other types drop the stored value while keeping their type.
	 */
	public void setNull( cScriptContext ctx ) throws Throwable
	{
		if ( NULL == this || TRUE == this || isNull() )
			return;

		switch ( getType() )
		{
		case F_TYPE_VAR:
			getVar(ctx).setValue(ctx, NULL);
			break;
		case F_TYPE_OBJ:
			getObj(ctx).assign(ctx, null);
			break;
		default:
			m_val = null;
		}
	}

	/**
	 * Converts the int into the variant's current type, e.g. a string variant receiving 42 stores
	 * "42". Variables are written through, and commands are executed so the int lands in their
	 * result. Object and real variants reach the error branch.
	 */
	public void setInt( cScriptContext ctx, int val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		case F_TYPE_INT:
			m_val = new Integer(val);
			break;
		case F_TYPE_LONG:
			m_val = new Long((long)val);
			break;
		case F_TYPE_STRING:
			m_val = ""+val;
			break;
		case F_TYPE_VAR:
			getVar(ctx).setValue(ctx, new cVariant(val));
			break;
		case F_TYPE_CMD:
			getCmd().exec(ctx).setInt(ctx, val);
			break;
		default:
			ctx.error("[variant.setInt] unsuported target type : "+getType());
		}
	}

	public void setLong( cScriptContext ctx, long val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		case F_TYPE_INT:
			// The cast keeps only the low 32 bits of the long.
			m_val = new Integer((int)val);
			break;
		case F_TYPE_LONG:
			m_val = new Long(val);
			break;
		case F_TYPE_STRING:
			m_val = ""+val;
			break;
		case F_TYPE_VAR:
			getVar(ctx).setValue(ctx, new cVariant(val));
			break;
		case F_TYPE_CMD:
			getCmd().exec(ctx).setLong(ctx, val);
			break;
		default:
			ctx.error("[variant.setLong] unsuported target type : "+getType());
		}
	}

	public void setString( cScriptContext ctx, String val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		// If parsing fails the error is reported and the previous value stays in place.
		case F_TYPE_INT:
			try
			{
				m_val = new Integer(Integer.parseInt(val));
			}
			catch ( NumberFormatException e )
			{
				ctx.error("[variant.setString] error convert string '"+val+"' to integer");
			}
			break;
		case F_TYPE_LONG:
			try
			{
				m_val = new Long(Long.parseLong(val));
			}
			catch ( NumberFormatException e )
			{
				ctx.error("[variant.setString] error convert string '"+val+"' to long");
			}
			break;
		case F_TYPE_STRING:
			m_val = val;
			break;
		case F_TYPE_VAR:
			getVar(ctx).setValue(ctx, new cVariant(val));
			break;
		case F_TYPE_CMD:
			getCmd().exec(ctx).setString(ctx, val);
			break;
		default:
			ctx.error("[variant.setString] unsuported target type : "+getType());
		}
	}

	public void setVar( cScriptContext ctx, IScriptVar val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		case F_TYPE_VAR:
			m_val = val;
			break;
		case F_TYPE_CMD:
			getCmd().exec(ctx).setVar(ctx, val);
			break;
		default:
			ctx.error("[variant.setVar] unsuported target type : "+getType());
		}
	}

	/**
	 * Object variants take the object directly, while variable variants wrap it in a new variant
	 * and store it in the referenced variable.
	 */
	public void setObj( cScriptContext ctx, IScriptObj val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		case F_TYPE_VAR:
			getVar(ctx).setValue(ctx, new cVariant(val));
			break;
		case F_TYPE_OBJ:
			m_val = val;
			break;
		case F_TYPE_CMD:
			getCmd().exec(ctx).setObj(ctx, val);
			break;
		default:
			ctx.error("[variant.setObj] unsuported target type : "+getType());
		}
	}

	public void setCmd( cScriptContext ctx, cCmd val ) throws Throwable
	{
		if ( NULL == this || TRUE == this )
			return;

		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			m_val = new cVariant(val);
			break;
		case F_TYPE_CMD:
			m_val = val;
			break;
		default:
			ctx.error("[variant.setCmd] unsuported target type : "+getType());
		}
	}

	/**
	 * Reads fields in the order save writes them. The flags byte replaces every flag bit,
	 * visibility included. A non-null payload whose type is variant or real raises an IOException.
	 */
	public void load( DataInputStream stream, cEngine eng, int v ) throws IOException
	{
		m_id = null;
		setType(F_TYPE_VARIANT);
		m_val = null;

		if ( stream.readBoolean() )
			m_id = stream.readUTF();

		// Flags use at most five bits (max 31), so one unsigned byte holds them.
		m_flags = stream.readUnsignedByte();

		boolean isnull = stream.readBoolean();
		if ( !isnull )
		{
			switch ( getType() )
			{
			case F_TYPE_INT:
				m_val = new Integer(stream.readInt());
				break;
			case F_TYPE_LONG:
				m_val = new Long (stream.readLong());
				break;
			case F_TYPE_STRING:
				m_val = stream.readUTF();
				break;
			case F_TYPE_VAR:
				m_val = eng.var_load(stream, v);
				break;
			case F_TYPE_OBJ:
				m_val = eng.obj_load(stream, v);
				break;
			case F_TYPE_CMD:
				m_val = eng.cmd_load(stream, v);
				break;
			default:
				throw new IOException("error variant type. load variant. type="+getType());
			}
		}
	}

	/**
	 * Layout is an id-present flag with the optional UTF id, then the flags byte, then an is-null
	 * flag, then the typed payload. Variables, objects and commands are serialized by the engine.
	 */
	public void save( DataOutputStream stream, cEngine eng ) throws IOException
	{
		if ( null == m_id )
		{
			stream.writeBoolean(false);
		}
		else
		{
			stream.writeBoolean(true);
			stream.writeUTF(m_id);
		}

		stream.writeByte(m_flags);

		if ( isNull() )
		{
			stream.writeBoolean(true);
		}
		else
		{
			stream.writeBoolean(false);
			switch ( getType() )
			{
			case F_TYPE_INT:
				stream.writeInt(((Integer)m_val).intValue());
				break;
			case F_TYPE_LONG:
				stream.writeLong(((Long)m_val).longValue());
				break;
			case F_TYPE_STRING:
				stream.writeUTF((String)m_val);
				break;
			case F_TYPE_VAR:
				eng.var_save(stream, (IScriptVar)m_val);
				break;
			case F_TYPE_OBJ:
				eng.obj_save(stream, (IScriptObj)m_val);
				break;
			case F_TYPE_CMD:
				eng.cmd_save(stream, (cCmd)m_val);
				break;
			default:
				throw new IOException("error variant type. save variant. type="+getType());
			}
		}
	}

	/**
	 * Follows variable, object and command indirection to the variant they finally yield; every
	 * other type, and any null value, returns this variant itself.
	 */
	public cVariant unref( cScriptContext ctx ) throws Throwable
	{
		cVariant v = this;
		
		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_VAR:
				v = ((IScriptVar)m_val).unref(ctx);
				break;
			case F_TYPE_OBJ:
				v = ((IScriptObj)m_val).unref(ctx);
				break;
			case F_TYPE_CMD:
				v = getCmd().exec(ctx).unref(ctx);
				break;
			}
		}

		return v;
	}

	/**
	 * Only int, long and string variants get a new wrapper. Other types return this same instance,
	 * so a variable, object or command stays shared between the original and the copy.
	 */
	public cVariant makeCpoy()
	{
		cVariant v = this;

		switch ( getType() )
		{
		case F_TYPE_INT:
		case F_TYPE_LONG:
		case F_TYPE_STRING:
			v = new cVariant(this);
			break;
		}

		return v;
	}

	/**
	 * Builds a readable dump of the value, e.g. id "x" with int 5 gives "[x]5", a long 7 gives
	 * "7L", and strings are wrapped in double quotes.
	 */
	public String opcode( cScriptContext ctx ) throws Throwable
	{
		try
		{
			// Error reporting stays locked for the whole dump; the finally block unlocks it even
			// when an exception escapes.
			ctx.lockErrors();
			
			StringBuffer sb = new StringBuffer();

			if ( null != m_id && m_id.length() > 0 )
			{
				sb.append('[');
				sb.append(m_id);
				sb.append(']');
			}
	
			if ( isNull() )
			{
				sb.append("null");
			}
			else
			{
				switch ( getType() )
				{
				case F_TYPE_INT:
					sb.append(m_val.toString());
					break;
				case F_TYPE_LONG:
					sb.append(m_val.toString()); 
					sb.append('L');
					break;
				case F_TYPE_STRING:
					sb.append('"');
					sb.append(m_val.toString());
					sb.append('"');
					break;
				case F_TYPE_VAR:
					sb.append(((IScriptVar)m_val).opcode(ctx));
					// The variable's current value is appended after a colon; a failure while
					// reading it is printed and skipped, so the rest of the text is still
					// returned.
					if ( ctx != null )
					{
						sb.append(":");
						try
						{
							sb.append(((IScriptVar)m_val).getValue(ctx).opcode(ctx));
						}
						catch ( Throwable e )
						{
							e.printStackTrace();
						}	
					}	
					break;
				case F_TYPE_OBJ:
					sb.append(((IScriptObj)m_val).opcode());
					break;
				case F_TYPE_CMD:
					sb.append(getCmd().opcode(ctx));
					break;
				default:
					sb.append("undefined");
				}
			}

			return sb.toString();
		}
		finally
		{
			ctx.unlockErrors();
		}
	}

	/**
	 * A variable can hold any type at run time, so the int check accepts it as well. A command
	 * answers from its declared result.
	 */
	public boolean isResultInt()
	{
		return isInt()||isVar()||(isCmd() && getCmd().isResultInt());
	}

	public boolean isResultLong()
	{
		return isLong()||isVar()||(isCmd() && getCmd().isResultLong());
	}

	public boolean isResultText()
	{
		return isString()||isVar()||(isCmd() && getCmd().isResultText());
	}

	public boolean isResultVar()
	{
		return isVar()||(isCmd() && getCmd().isResultVar());
	}

	public boolean isResultObj()
	{
		return isObj()||isVar()||(isCmd() && getCmd().isResultObj());
	}

	public boolean isResultIntOrAny()
	{
		return isInt()||isVar()||(isCmd() && getCmd().isResultIntOrAny());
	}

	public boolean isResultLongOrAny()
	{
		return isLong()||isVar()||(isCmd() && getCmd().isResultLongOrAny());
	}

	public boolean isResultTextOrAny()
	{
		return isString()||isVar()||(isCmd() && getCmd().isResultTextOrAny());
	}

	public boolean isResultVarOrAny()
	{
		return isVar()||(isCmd() && getCmd().isResultVarOrAny());
	}

	public boolean isResultObjOrAny()
	{
		return isObj()||(isCmd() && getCmd().isResultObjOrAny());
	}

	public int getResultType()
	{
		return getType();
	}

	/**
	 * Constants are numbers and strings; a null value counts as constant whatever its type.
	 */
	public boolean isConst()
	{
		if ( !isNull() )
		{
			switch ( getType() )
			{
			case F_TYPE_INT:
			case F_TYPE_LONG:
			case F_TYPE_REAL:
			case F_TYPE_STRING:
				break;
			default:
				return false;
			}
		}

		return true;
	}

	/**
	 * A null argument clears the stored value directly, while an argument with a null value goes
	 * through setNull. Otherwise an untyped variant adopts the argument's type and value and keeps
	 * its own id. Typed variants unreference the argument, read it in their own type and store it
	 * through the matching setter. A real variant falls through without any change.
	 */
	public void setValue( cScriptContext ctx, cVariant val ) throws Throwable
	{
		if ( val == null )
			m_val = null;
		else
		if ( val.isNull() )
			setNull( ctx );
		else
		switch ( getType() )
		{
		case F_TYPE_VARIANT:
			if ( NULL == this || TRUE == this )
				break;
			setType(val.getType());
			m_val = val.m_val;
			break;
		case F_TYPE_INT:
			setInt(ctx, val.unref(ctx).getInt(ctx));
			break;
		case F_TYPE_LONG:
			setLong(ctx, val.unref(ctx).getLong(ctx));
			break;
		case F_TYPE_STRING:
			setString(ctx, val.unref(ctx).getString(ctx));
			break;
		case F_TYPE_VAR:
			setVar(ctx, val.unref(ctx).getVar(ctx));
			break;
		case F_TYPE_OBJ:
			setObj(ctx, val.unref(ctx).getObj(ctx));
			break;
		case F_TYPE_CMD:
			setCmd(ctx, val.unref(ctx).getCmd());
			break;
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Payloads are compared by their text, so an Integer 5 equals the string "5". A null
		// payload on either side makes the result false, even for the same instance.
		Object o = (obj instanceof cVariant) ? ((cVariant)obj).m_val : obj;
		if ( m_val == null || o == null )
			return false;
		return m_val.toString().equals(o.toString());
	}
	
	public Object getValue()
	{
		return m_val;
	}
}
