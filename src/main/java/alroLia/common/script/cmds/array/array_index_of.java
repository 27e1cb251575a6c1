/*
 * Searches a script array for an item and returns its position as a script value, starting from an
 * optional index. The item is read as a string and compared by indexOfValue; when a context exists
 * but is not running, NULL is returned without searching.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class array_index_of
  extends cCmd
{
    
  public String getName()
  {
    return "index_of";
  };

  public String getDescription()
  {
    return "return index of item in array";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.add(cArgDef.newArgObj("array"));
    args.add(cArgDef.newArgVariant("item"));
    args.add(cArgDef.newArgIntOptional("from_index"));
    args.setResultVariant();
    return args;
  };

  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    cVariants array = this.getArrayArg(context, 0, false, false);
    String item = this.getStringArg(context, 1);
    // When from_index is omitted the search starts at position 0.
    int start = this.getIntArg(context, 2, 0);
    return context==null || context.isRunning() ? new cVariant(array.indexOfValue(item, start)) : cVariant.NULL;
  };

};
