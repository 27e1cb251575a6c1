/*
 * Returns the item that comes before a given item in a script array, or a default string when the
 * item is not found. The search is done by prevValue, which also gets the context and the loop
 * flag.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class array_prev_item
  extends cCmd
{

  public String getName()
  {
    return "prev";
  };

  public String getDescription()
  {
    return "return prev item in array or return default if item not in array";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.add(cArgDef.newArgObj("array"));
    args.add(cArgDef.newArgVariant("item"));
    args.add(cArgDef.newArgIntOptional("loop"));
    args.add(cArgDef.newArgStringOptional("default"));
    args.setResultVariant();
    return args;
  };

  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    cVariants array = this.getArrayArg(context, 0, false, false);
    String item = this.getStringArg(context, 1);
    // Without a loop argument the value is 1, so looping is on; only an explicit 0 turns it off.
    boolean loop = this.getIntArg(context, 2, 1)!=0;
    String def = this.getStringArg(context, 3, "");
    return context==null || context.isRunning() ? new cVariant(array.prevValue(context, item, loop, def)) : cVariant.NULL;
  };

};
