/*
 * Removes one item from a script array at a given index and returns the removed item. exec works
 * only while the context is running or absent; otherwise it changes nothing and returns NULL.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class array_del
  extends cCmd
{

  public String getName()
  {
    return "array_del";
  };

  public String getDescription()
  {
    return "delete item from array by specified index";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.add(cArgDef.newArgObj("array"));
    args.add(cArgDef.newArgInt("index"));
    args.setResultVariant();
    return args;
  };


  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    cVariants array = this.getArrayArg(context, 0, false, false);
    int index = this.getIntArg(context, 1);
    cVariant r;
    if (context==null || context.isRunning())
    {
      // The item is read before removeAt, because after removal this index would hold the
      // following item.
      r = array.get(index);
      array.removeAt(index);
    }
    else r = cVariant.NULL;
    return r;
  };


};
