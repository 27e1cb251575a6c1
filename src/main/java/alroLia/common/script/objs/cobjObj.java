/*
 * Adapts a cObj to the script property protocol, exposing a fixed table of named properties that
 * scripts read and write by index. Names live in PROPS_ID, and per-property type codes with a
 * writable flag live in PROPS_TYPE. The PR_ constants index both arrays, so all three must stay in
 * the same order. Reads convert the object's state into cVariant values, with flags given as 1 or
 * 0, and writes pass isPropWritable before being dispatched to the matching setter. Nothing is
 * saved or loaded, and the wrapper resolves to itself.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.objs.cObj;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjObj implements IScriptObj
{

  /**
   * Bit 7 of a type byte marks the property as writable; MASK_TYPE keeps the low seven bits, which
   * hold the type code.
   */
  protected static final int F_WRITABLE = (1 << 7);
  protected static final int MASK_TYPE = 127;

  /**
   * Each PR_ value is the property's position in PROPS_ID and PROPS_TYPE and the case label used
   * in getPropValue and setPropValue.
   */
  public static final int PR_ID = 0;
  public static final int PR_X = 1;
  public static final int PR_Y = 2;
  public static final int PR_Z = 3;
  public static final int PR_VISIBLE = 4;
  public static final int PR_ENABLED = 5;
  public static final int PR_FOCUSED = 6;
  public static final int PR_PRESSED = 7;
  public static final int PR_FOCUSABLE = 8;
  public static final int PR_VALUE_COUNT = 9;
  public static final int PR_VALUES = 10;
  public static final int PR_LEFT_OBJ_ID = 11;
  public static final int PR_RIGHT_OBJ_ID = 12;
  public static final int PR_TOP_OBJ_ID = 13;
  public static final int PR_BOTTOM_OBJ_ID = 14;
  public static final int PR_CHECKED = 15;
  public static final int PR_GROUP = 16;
  public static final int PR_RADIO = 17;
  public static final int PR_UNCHECKABLE = 18;

  public static final String TYPE = "obj"; //$NON-NLS-1$
  /**
   * Property names as scripts spell them; each position must match the PR_ constant of the same
   * property.
   */
  public static String[] PROPS_ID = {//
      "id", //$NON-NLS-1$
      "x", //$NON-NLS-1$
      "y", //$NON-NLS-1$
      "z", //$NON-NLS-1$
      "visible", //$NON-NLS-1$
      "enabled", //$NON-NLS-1$
      "focused", //$NON-NLS-1$
      "pressed", //$NON-NLS-1$
      "focusable", //$NON-NLS-1$
      "value_count", //$NON-NLS-1$
      "values", //$NON-NLS-1$
      "leftObjId", //$NON-NLS-1$
      "rightObjId", //$NON-NLS-1$
      "topObjId", //$NON-NLS-1$
      "bottomObjId", //$NON-NLS-1$
      "checked", //$NON-NLS-1$
      "group", //$NON-NLS-1$
      "radio", //$NON-NLS-1$
      "uncheckable", //$NON-NLS-1$
  };
  /**
   * One byte per property: the type code in the low bits, with F_WRITABLE or'd in when scripts may
   * set it. Example: F_WRITABLE | 4 is 132, stored as byte -124; masking with 127 gives type 4,
   * and -124 & 128 is nonzero, so the property is writable. The entries for pressed and values
   * lack the flag and so are read-only.
   */
  public static byte[] PROPS_TYPE = {//
  (byte) (F_WRITABLE | 4), // "id", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "x", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "y", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "z", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "visible", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "enabled", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "focused", //$NON-NLS-1$
      (byte) 4, // "pressed", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "focusable", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "value_count", //$NON-NLS-1$
      (byte) 16, // "values", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "leftObjId", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "rightObjId", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "topObjId", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "bottomObjId", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "checked", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "group", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "radio", //$NON-NLS-1$
      (byte) (F_WRITABLE | 4), // "uncheckable", //$NON-NLS-1$
  };

  /**
   * The wrapped object; null after the no-argument constructor, in which case reads and writes
   * only log a warning.
   */
  private cObj m_obj;

  public cobjObj ()
  {
    super ();
  }

  public cobjObj (cObj obj)
  {
    this.m_obj = obj;
  }

  @Override
  public String opcode ()
  {
    // Debug form such as "obj(1a2b:7)" for an object whose hashCode is 0x1a2b and whose id is 7,
    // or "obj(null)" when there is no object.
    return TYPE + "(" + (m_obj == null ? "null" : Integer.toHexString (m_obj.hashCode ()) + ":" + m_obj.getId ()) + ")";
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
    // A matching hint skips the name search; e.g. propId "x" with hint 1 returns 1 at once, while
    // hint 2 names "y" and falls through to the search over PROPS_ID.
    if (U.isValidIndex (hintPropIndex, cobjObj.PROPS_ID.length) && PROPS_ID[hintPropIndex].equals (propId))
      return hintPropIndex;
    return U.ar_indexOf (propId, PROPS_ID);
  }

  @Override
  public String getPropId (cScriptContext context, int propIndex) throws Throwable
  {
    return U.isValidIndex (propIndex, cobjObj.PROPS_ID.length) ? PROPS_ID[propIndex] : null;
  }

  @Override
  public int getPropType (cScriptContext context, int propIndex) throws Throwable
  {
    // Masks off the writable bit so callers get only the type code; an index the check rejects
    // yields 0.
    return U.isValidIndex (propIndex, cobjObj.PROPS_ID.length) ? PROPS_TYPE[propIndex] & MASK_TYPE : 0;
  }

  @Override
  public boolean isPropWritable (cScriptContext context, int propIndex) throws Throwable
  {
    // The byte is sign-extended to int before the and, which keeps bit 7 set, so writable entries
    // still test nonzero.
    return (U.isValidIndex (propIndex, cobjObj.PROPS_ID.length) && ((PROPS_TYPE[propIndex] & F_WRITABLE) != 0));
  }

  @Override
  public cVariant getPropValue (cScriptContext context, int propIndex) throws Throwable
  {
    cVariant result;
    if (m_obj == null)
    {
      // A missing object is reported as a warning and read as cVariant.NULL rather than failing.
      context.getDebugConsole ().warning ("null obj");
      result = cVariant.NULL;
    }
    else
    {
      switch (propIndex)
      {
      case PR_ID:
        result = new cVariant (m_obj.getId ());
        break;

      case PR_X:
        result = new cVariant (m_obj.getX ());
        break;

      case PR_Y:
        result = new cVariant (m_obj.getY ());
        break;

      case PR_Z:
        result = new cVariant (m_obj.getZ ());
        break;

      case PR_VISIBLE:
        // Boolean state is exposed as the integers 1 and 0, the same form setPropValue accepts,
        // where any nonzero value means true.
        result = new cVariant (m_obj.isVisible () ? 1 : 0);
        break;

      case PR_ENABLED:
        result = new cVariant (m_obj.isEnabled () ? 1 : 0);
        break;

      case PR_FOCUSED:
        result = new cVariant (m_obj.isFocused () ? 1 : 0);
        break;

      case PR_PRESSED:
        result = new cVariant (m_obj.isPressed () ? 1 : 0);
        break;

      case PR_FOCUSABLE:
        result = new cVariant (m_obj.isFocusable () ? 1 : 0);
        break;

      case PR_VALUE_COUNT:
        result = new cVariant (m_obj.getValueCount ());
        break;

      case PR_VALUES:
        // Values are exposed as the single string from getValuesString; setPropValue has no case
        // for it, matching its read-only table entry.
        result = new cVariant (m_obj.getValuesString ());
        break;

      case PR_LEFT_OBJ_ID:
        result = new cVariant (m_obj.getLeftObjId ());
        break;

      case PR_RIGHT_OBJ_ID:
        result = new cVariant (m_obj.getRightObjId ());
        break;

      case PR_TOP_OBJ_ID:
        result = new cVariant (m_obj.getTopObjId ());
        break;

      case PR_BOTTOM_OBJ_ID:
        result = new cVariant (m_obj.getBottomObjId ());
        break;

      case PR_CHECKED:
        result = new cVariant (m_obj.isChecked () ? 1 : 0);
        break;

      case PR_GROUP:
        result = new cVariant (m_obj.getGroupId ());
        break;

      case PR_RADIO:
        result = new cVariant (m_obj.isRadio () ? 1 : 0);
        break;

      case PR_UNCHECKABLE:
        result = new cVariant (m_obj.isUncheckable () ? 1 : 0);
        break;

      // Indices outside the table read as cVariant.NULL.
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
    if (m_obj == null)
    {
      context.getDebugConsole ().warning ("null item");
    }
    else
      if (isPropWritable (context, propIndex))
      {
        switch (propIndex)
        {
        case PR_ID:
          m_obj.setId (value.getInt (context));
          break;

        case PR_X:
          m_obj.setX (value.getInt (context));
          break;

        case PR_Y:
          m_obj.setY (value.getInt (context));
          break;

        case PR_Z:
          m_obj.setZ (value.getInt (context));
          break;

        case PR_VISIBLE:
          m_obj.setVisible (value.getInt (context) != 0);
          break;

        case PR_ENABLED:
          m_obj.setEnabled (value.getInt (context) != 0);
          break;

        case PR_FOCUSED:
          // A nonzero value focuses the object; zero does nothing, so scripts cannot clear focus
          // through this property.
          if (value.getInt (context) != 0)
          {
            m_obj.focus ();
          }
          break;

        case PR_FOCUSABLE:
          m_obj.setFocusable (value.getInt (context) != 0);
          break;

        case PR_VALUE_COUNT:
          m_obj.setValueCount (value.getInt (context));
          break;

        case PR_LEFT_OBJ_ID:
          m_obj.setLeftObjId (value.getInt (context));
          break;

        case PR_RIGHT_OBJ_ID:
          m_obj.setRightObjId (value.getInt (context));
          break;

        case PR_TOP_OBJ_ID:
          m_obj.setTopObjId (value.getInt (context));
          break;

        case PR_BOTTOM_OBJ_ID:
          m_obj.setBottomObjId (value.getInt (context));
          break;

        case PR_CHECKED:
          m_obj.setChecked (value.getInt (context) != 0);
          break;

        case PR_GROUP:
          m_obj.setGroupId (value.getInt (context));
          break;

        case PR_RADIO:
          m_obj.setRadio (value.getInt (context) != 0);
          break;

        case PR_UNCHECKABLE:
          m_obj.setUncheckable (value.getInt (context) != 0);
          break;

        default:
          break;
        }
      }
  }

  @Override
  public Object getThis ()
  {
    return this;
  }

  /**
   * Nothing is written or read, so a loaded instance keeps whatever object it already had, which
   * is null for one made by the no-argument constructor.
   */
  @Override
  public void load (DataInputStream os, cEngine engine, int version) throws IOException
  {
  }

  @Override
  public void save (DataOutputStream os, cEngine engine) throws IOException
  {
  }

  @Override
  public boolean isEnvReference ()
  {
    // Holds its object directly rather than pointing into context state, so getObj and unref both
    // resolve to this wrapper.
    return false;
  }

  @Override
  public IScriptObj getObj (cScriptContext context) throws Throwable
  {
    return this;
  }

  @Override
  public void assign (cScriptContext context, IScriptObj obj)
  {
    // Assign is not allowed for this object.
  }

  @Override
  public Object getItem (cScriptContext context) throws Throwable
  {
    // Returns the raw cObj for callers that need the underlying object; this may be null.
    return m_obj;
  }

  @Override
  public cVariant unref (final cScriptContext context)
  {
    // Each call wraps this object in a new cVariant.
    return new cVariant (this);
  }


  // ------------------------------------------------
  // Allgemeine getter & setter
  // ------------------------------------------------

  public cObj _getObj ()
  {
    // Same object as getItem, but typed as cObj and needing no context.
    return m_obj;
  }

}
