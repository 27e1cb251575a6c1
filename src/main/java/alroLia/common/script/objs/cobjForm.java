package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjForm implements IScriptObj
{
	/**
	 * Low 7 bits of a PROPS_TYPE entry hold the value type. Entries here have no writable bit, so
	 * every form property is read-only.
	 */
	protected static final int MASK_TYPE = 0x7f;
	protected static final int F_WRITABLE = 0x80;

	/**
	 * Indexes into PROPS_ID and PROPS_TYPE. The three must stay in the same order.
	 */
	public final static int PR_ID = 0;
	public final static int PR_FOCUSED_ITEM = 1;
	public final static int PR_FOCUSED_CONTAINER = 2;
	public final static int PR_PAGE = 3;

	public final static String TYPE = "form";

	public static String PROPS_ID[] = {
		"id",
		"focusedItem",
		"focusedContainer",
		"page"
	};

	// low 7 bits: value type, high bit: writable
	public static byte PROPS_TYPE[] = {
		16		,	// id
		24		,	// focusedItem
		24		,	// focusedContainer
		24		 	// page
	};

	/**
	 * May be null. Reads return NULL and writes are dropped, each with a console warning.
	 */
	cForm m_form = null;


	/**
	 * cobjForm()
	 */
	public cobjForm()
	{
	}


	/**
	 * cobjForm()
	 *
	 * @param form
	 */
	public cobjForm(cForm form)
	{
		m_form = form;
	}


	/**
	 * opcode()
	 *
	 * @return
	 */
	public String opcode()
	{
		return new StringBuilder()
						.append("form")
						.append("(")
						.append(m_form == null ? "null" : (Integer.toHexString(m_form.hashCode())+":"+m_form.getId()))
						.append(")").toString();
	}


	/**
	 * getType
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public String getType(cScriptContext context) throws Throwable
	{
		return TYPE;
	}


	/**
	 * getPropCount
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public int getPropCount(cScriptContext context) throws Throwable
	{
		return PROPS_ID.length;
	}


	/**
	 * getPropIndex
	 *
	 * @param context
	 * @param id
	 * @return
	 * @throws Throwable
	 */
	public int getPropIndex(cScriptContext context, String id, int oldIndex) throws Throwable
	{
		// Reuses the cached index when it still names the same property, and otherwise searches by
		// name.
		return U.isValidIndex(oldIndex, PROPS_ID.length) && PROPS_ID[oldIndex].equals(id) ? oldIndex : U.ar_indexOf(id, PROPS_ID);
	}


	/**
	 * getPropId
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public String getPropId(cScriptContext context, int index) throws Throwable
	{
		return U.isValidIndex(index, PROPS_ID.length) ? PROPS_ID[index] : null;
	}


	/**
	 * getPropType
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */

	public int getPropType(cScriptContext context, int index) throws Throwable
	{
		return U.isValidIndex(index, PROPS_ID.length) ? PROPS_TYPE[index] & MASK_TYPE : 0;
	}


	/**
	 * isPropWritable
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public boolean isPropWritable(cScriptContext context, int index) throws Throwable
	{
		// Always false for this table, since no entry sets the high bit.
		return U.isValidIndex(index, PROPS_ID.length) && (PROPS_TYPE[index] & F_WRITABLE) != 0;
	}


	/**
	 * getPropValue
	 *
	 * @param context
	 * @param index
	 * @return
	 * @throws Throwable
	 */
	public cVariant getPropValue(cScriptContext context, int index) throws Throwable
	{
		cVariant result;

		if (m_form == null)
		{
			context.getDebugConsole().warning("null form");
			result = cVariant.NULL;
		}
		else
		{
			switch (index)
			{
				case PR_ID:
					result = new cVariant(m_form.getId());
					break;
				case PR_FOCUSED_ITEM:
				{
					cItem item = m_form.getFocusedItem();
					// A missing focused item, container or page becomes NULL instead of a wrapper
					// around null.
					result = item == null ? cVariant.NULL : new cVariant(new cobjItem(item));
				}
					break;
				case PR_FOCUSED_CONTAINER:
				{
					// The focused container is read from the form's container collection. That
					// collection is dereferenced without a null check.
					cContainer container = m_form.getContainers().getFocused();
					result = container == null ? cVariant.NULL : new cVariant(new cobjContainer(container));
				}
					break;
				case PR_PAGE:
				{
					cPage page = m_form.getPage();
					result = page == null ? cVariant.NULL : new cVariant(new cobjPage(page));
				}
					break;
				default:
					result = cVariant.NULL;
					break;
			}
		}

		return result;
	}


	/**
	 * setPropValue
	 *
	 * @param context
	 * @param index
	 * @param value
	 * @throws Throwable
	 */
	public void setPropValue(cScriptContext context, int index, cVariant value) throws Throwable
	{
		// Even with a non-null form and a valid index, no property is changed, because none are
		// writable.
		if (m_form == null)
		{
			context.getDebugConsole().warning("null item");
		}
		else if (!isPropWritable(context, index))
		{
		}
		else
		{
		}
	}


	/**
	 * load()
	 *
	 * @param stream
	 * @param engine
	 * @param version
	 * @throws IOException
	 */
	public void load(DataInputStream stream, cEngine engine, int version) throws IOException
	{
	}


	/**
	 * save()
	 *
	 * @param stream
	 * @param engine
	 * @throws IOException
	 */
	public void save(DataOutputStream stream, cEngine engine) throws IOException
	{
	}


	/**
	 * getThis()
	 *
	 * @return
	 */
	public Object getThis()
	{
		return this;
	}


	/**
	 * isEnvReference
	 *
	 * @return
	 */
	public boolean isEnvReference()
	{
		return false;
	}


	/**
	 * assign()
	 *
	 * @param context
	 * @param rvalue
	 * @throws Throwable
	 */
	public void assign(cScriptContext context, IScriptObj rvalue) throws Throwable
	{
		// Shares the wrapped form reference with the source. A non-form right-hand value is
		// ignored.
		if (rvalue.getThis() instanceof cobjForm)
			m_form = ((cobjForm)rvalue.getThis()).m_form;
	}


	/**
	 * getObj()
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public IScriptObj getObj(cScriptContext context) throws Throwable
	{
		return this;
	}


	/**
	 * getItem()
	 *
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public Object getItem(cScriptContext context) throws Throwable
	{
		return m_form;
	}


	/**
	 * unref()
	 *
	 * @param context
	 * @return
	 */
	public cVariant unref(cScriptContext context)
	{
		// Wraps this same object, not a copy.
		return new cVariant(this);
	}

}
