/*
 * Exposes a script local variable as a script object by its position in the variable list rather
 * than by holding the object itself. When built from a script, the position is looked up once in
 * the script's local-variable list. Each later property call then fetches the variable at that
 * position from the context's list and forwards to whatever object it holds at that moment,
 * falling back to a neutral value when it holds none. Because the lookup happens on every call, an
 * assign through this reference changes what later reads see.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;

public class cobjLocalVar implements IScriptObj
{

  /**
   * Variable name, used for the opcode text and error messages, and saved alongside the index.
   */
  private String m_varId;
  /**
   * Position in the local-variable list; the script's list used at construction and the context's
   * list used at run time must share this order.
   */
  private int m_varIndex;

  public cobjLocalVar ()
  {
    super ();
  }

  public cobjLocalVar (cScript script, String varId)
  {
    this.m_varId = varId;
    // On an unknown name the index stays -1 after the error is reported; a known name that is not
    // an object variable is also reported but keeps its index.
    this.m_varIndex = script.getLocalVars ().indexOfId (varId);
    if (this.m_varIndex == -1)
    {
      script.getDebugConsole ().error ("unknown variable @" + this.m_varId);
    }
    else if (!script.getLocalVars ().get (this.m_varIndex).isObj ())
    {
      script.getDebugConsole ().error ("not obj-variable @" + this.m_varId);
    }
  }

  /**
   * Takes an already known position, with no check against any variable list.
   */
  public cobjLocalVar (String varId, int varIndex)
  {
    this.m_varId = varId;
    this.m_varIndex = varIndex;
  }

  @Override
  public String opcode ()
  {
    // Renders as the variable name behind @, e.g. "@foo" for id foo, the same form the
    // constructor's error messages use.
    return "@" + m_varId;
  }

  public String getId ()
  {
    return m_varId;
  }

  // Property functions are delegated to the object held by the local variable.

  @Override
  public Object getThis ()
  {
    return this;
  }

  @Override
  public String getType (cScriptContext context) throws Throwable
  {
    // A variable holding no object yields an empty type string; getObj runs twice here, once for
    // the test and once for the delegate.
    return getObj (context) != null ? getObj (context).getType (context) : ""; //$NON-NLS-1$
  }

  @Override
  public int getPropCount (cScriptContext context) throws Throwable
  {
    return getObj (context) != null ? getObj (context).getPropCount (context) : 0;
  }

  @Override
  public String getPropId (cScriptContext context, int propIndex) throws Throwable
  {
    return getObj (context) != null ? getObj (context).getPropId (context, propIndex) : null;
  }

  @Override
  public int getPropType (cScriptContext context, int propIndex) throws Throwable
  {
    return getObj (context) != null ? getObj (context).getPropType (context, propIndex) : 0;
  }

  @Override
  public boolean isPropWritable (cScriptContext context, int propIndex) throws Throwable
  {
    return getObj (context) != null ? getObj (context).isPropWritable (context, propIndex) : false;
  }

  @Override
  public int getPropIndex (cScriptContext context, String propId, int hintPropIndex) throws Throwable
  {
    return getObj (context) != null ? getObj (context).getPropIndex (context, propId, hintPropIndex) : -1;
  }

  @Override
  public cVariant getPropValue (cScriptContext context, int propIndex) throws Throwable
  {
    IScriptObj obj = getObj (context);
    // Reads from a variable that holds no object give cVariant.NULL.
    return obj != null ? obj.getPropValue (context, propIndex) : cVariant.NULL;
  }

  @Override
  public void setPropValue (cScriptContext context, int propIndex, cVariant value) throws Throwable
  {
    IScriptObj obj = getObj (context);
    // Writes are dropped without a message when the variable holds no object.
    if (obj != null)
      obj.setPropValue (context, propIndex, value);
  }

  @Override
  public void load (DataInputStream os, cEngine engine, int version) throws IOException
  {
    m_varId = os.readUTF ();
    // The index is read as one signed byte, so only positions 0 to 127 survive a save and load.
    m_varIndex = os.readByte ();
  }

  @Override
  public void save (DataOutputStream os, cEngine engine) throws IOException
  {
    os.writeUTF (m_varId);
    os.writeByte (m_varIndex);
  }

  @Override
  public boolean isEnvReference ()
  {
    // Returns true because this object points at a slot in the running context rather than owning
    // its value, unlike the page, player and obj wrappers, which return false.
    return true;
  }

  @Override
  public IScriptObj getObj (cScriptContext context) throws Throwable
  {
    return context.getLocalVars ().get (m_varIndex).getObj (context);
  }

  @Override
  public void assign (cScriptContext context, IScriptObj obj) throws Throwable
  {
    // Replaces what the variable slot holds rather than changing the object the slot held before.
    context.getLocalVars ().get (m_varIndex).setObj (context, obj);
  }

  @Override
  public Object getItem (cScriptContext context) throws Throwable
  {
    return getObj (context).getItem (context);
  }

  @Override
  public cVariant unref (final cScriptContext context)
  {
    // Hands back what the context's list holds at this slot, instead of wrapping this object in a
    // new cVariant as the non-reference types do.
    return context.getLocalVars ().get (m_varIndex);
  }

}
