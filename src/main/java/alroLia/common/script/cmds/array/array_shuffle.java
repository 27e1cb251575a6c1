/*
 * Reorders the items of a script array in place by swapping each position with one chosen by cRnd,
 * and returns TRUE once done.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.cRnd;

public class array_shuffle
  extends cCmd
{

  public String getName()
  {
    return "array_shuffle";
  };

  public String getDescription()
  {
    return "shuffle items of array";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.add(cArgDef.newArgObj("array"));
    return args;
  };

  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    cVariants array = this.getArrayArg(context, 0, false, false);
    cVariant r;
    // With a context that is not running, the array is left as is and NULL is returned.
    if (context==null || context.isRunning())
    {
      int i, count = array.count();
      cVariant val;
      int rndIndex;
      for (i=0; i<count; i++)
      {
        // A fresh index is drawn for every position; if it equals i, the swap leaves that item
        // where it is.
        rndIndex = cRnd.rnd(count);
        val = array.get(i);
        array.set(i, array.get(rndIndex));
        array.set(rndIndex, val);
      };
      r = cVariant.TRUE;
    }
    else r = cVariant.NULL;
    return r;
  };


};
