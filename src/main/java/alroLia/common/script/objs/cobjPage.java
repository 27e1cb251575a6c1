/*
 * Adapts a cPage to the script property protocol, letting scripts read its name, its application
 * name, its application as a further script object, and its hash code. Property names in PROPS_ID
 * and type bytes in PROPS_TYPE are parallel arrays indexed by the PR_ constants. None of the type
 * bytes carries F_WRITABLE, so every property is read-only and setPropValue never changes the
 * page. The wrapped page can only be replaced through assign.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cPage;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjPage implements IScriptObj
{

  protected static final int F_WRITABLE = (1 << 7);
  protected static final int MASK_TYPE = 127;

  public static final int PR_NAME = 0;
  public static final int PR_APP_NAME = 1;
  public static final int PR_APP = 2;
  public static final int PR_HASH_CODE = 3;

  public static final String TYPE = "page";
  public static String[] PROPS_ID = {//
      "name", //$NON-NLS-1$
      "appName", //$NON-NLS-1$
      "app", //$NON-NLS-1$
      "hashCode", //$NON-NLS-1$
  };
  /**
   * Type codes only, with no writable bit on any entry, so isPropWritable returns false for each
   * of the four properties.
   */
  public static byte[] PROPS_TYPE = {//
  (byte) 16, // "name", //$NON-NLS-1$
      (byte) 16, // "appName", //$NON-NLS-1$
      (byte) 24, // "app", //$NON-NLS-1$
      (byte) 4, // "hashCode", //$NON-NLS-1$
  };
  
  /**
   * Left package-visible so assign can copy it from another instance; null after the no-argument
   * constructor.
   */
  cPage m_page;

  public cobjPage ()
  {
    super ();
  }

  public cobjPage (cPage page)
  {
    this.m_page = page;
  }

  @Override
  public String opcode ()
  {
    // Debug form such as "page(3f:main)" for a page whose hashCode is 0x3f and whose name is main,
    // or "page(null)" when there is no page.
    return TYPE + "(" + (m_page == null ? "null" : Integer.toHexString (m_page.hashCode ()) + ":" + m_page.getName ()) + ")";
  }

  @Override
  public String getType (cScriptContext context) throws Throwable
  {
    return TYPE;
  }

  @Override
  public int getPropCount (cScriptContext context) throws Throwable
  {
    return PROPS_ID.length;
  }

  @Override
  public int getPropIndex (cScriptContext context, String propId, int hintPropIndex) throws Throwable
  {
    if (U.isValidIndex (hintPropIndex, PROPS_ID.length) && PROPS_ID[hintPropIndex].equals (propId))
      return hintPropIndex;
    return U.ar_indexOf (propId, PROPS_ID);
  }

  @Override
  public String getPropId (cScriptContext context, int propIndex) throws Throwable
  {
    return U.isValidIndex (propIndex, PROPS_ID.length) ? PROPS_ID[propIndex] : null;
  }

  @Override
  public int getPropType (cScriptContext context, int propIndex) throws Throwable
  {
    // The writable bit is masked off; with this table every entry is unchanged by the mask.
    return U.isValidIndex (propIndex, PROPS_ID.length) ? PROPS_TYPE[propIndex] & MASK_TYPE : 0;
  }

  @Override
  public boolean isPropWritable (cScriptContext context, int propIndex) throws Throwable
  {
    return (U.isValidIndex (propIndex, PROPS_ID.length) && ((PROPS_TYPE[propIndex] & F_WRITABLE) != 0));
  }

  @Override
  public cVariant getPropValue (cScriptContext context, int propIndex) throws Throwable
  {
    cVariant result;
    if (m_page == null)
    {
      // A missing page is logged as a warning and every property reads as cVariant.NULL.
      context.getDebugConsole ().warning ("null page");
      result = cVariant.NULL;
    }
    else
    {
      switch (propIndex)
      {
      case PR_APP:
        // Each read builds a new cobjApp around the page's app, so two reads give distinct wrapper
        // objects over the same app.
        result = new cVariant (new cobjApp (this.m_page.getApp ()));
        break;

      case PR_NAME:
        result = new cVariant (m_page.getName ());
        break;
        
      case PR_APP_NAME:
        result = new cVariant (this.m_page.getAppName ());
        break;
        
      case PR_HASH_CODE:
        // The page's hashCode as an int, the same value that opcode prints in hex.
        result = new cVariant (this.m_page.hashCode ());
        break;

      default:
        result = cVariant.NULL;
        break;
      }
    }
    return result;
  }

  @Override
  public void setPropValue (cScriptContext context, int propIndex, cVariant value) throws Throwable
  {
    if (m_page == null)
    {
      context.getDebugConsole ().warning ("null item");
    }
    else
      if (isPropWritable (context, propIndex))
      {
        // With the table as declared, no index passes the guard above, so this switch holds only
        // the default case.
        switch (propIndex)
        {

        default:
          break;
        }
      }
  }

  @Override
  public void load (DataInputStream os, cEngine engine, int version) throws IOException
  {
  }

  @Override
  public void save (DataOutputStream os, cEngine engine) throws IOException
  {
  }

  @Override
  public Object getThis ()
  {
    return this;
  }

  @Override
  public boolean isEnvReference ()
  {
    // Owns its page directly, so getObj and unref return this wrapper rather than a context slot.
    return false;
  }

  @Override
  public void assign (cScriptContext context, IScriptObj obj) throws Throwable
  {
    // Only another page wrapper is accepted, and it shares that wrapper's page reference; any
    // other object is ignored without a message.
    if (obj.getThis () instanceof cobjPage)
    {
      this.m_page = ((cobjPage) obj.getThis ()).m_page;
    }
  }

  @Override
  public IScriptObj getObj (cScriptContext context) throws Throwable
  {
    return this;
  }

  @Override
  public Object getItem (cScriptContext context) throws Throwable
  {
    // The raw cPage, possibly null, for callers that need the underlying page.
    return m_page;
  }

  @Override
  public cVariant unref (final cScriptContext context)
  {
    return new cVariant (this);
  }
}
