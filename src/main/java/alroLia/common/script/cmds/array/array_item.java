/*
 * Reads one item of a script array by index and returns it as is. The array is the first argument
 * and the index the second.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class array_item
  extends cCmd
{

  public String getName()
  {
    return "array_item";
  };

  public String getDescription()
  {
    return "return item of array with specified index";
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
    // The lookup runs only when there is no context or the context is running; otherwise NULL is
    // returned and the array is not touched.
    return context==null || context.isRunning() ? array.get(index) : cVariant.NULL;
  };


};
