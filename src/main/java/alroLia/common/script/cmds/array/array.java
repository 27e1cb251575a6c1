/*
 * Builds a script array from the values passed to the command: any number of arguments of any type
 * are accepted, and exec wraps a copy of them in a cobjArray.
 */
package alroLia.common.script.cmds.array;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjArray;

public class array
  extends cCmd
{
    
  public String getName()
  {
    return "array";
  };

  public String getDescription()
  {
    return "array of items passed as arguments";
  };

  public int getResultType()
  {
    // array result type
    return 24;
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.add(cArgDef.newArgAnyValue("value"));
    // With unlimited count, array(1, "a", 3) gives a three-item array.
    args.setUnlimArgCount(true);
    args.setResultObj();
    return args;
  };


  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    return new cVariant(new cobjArray(getCmdArgs().makeCopy()));
  };


};
