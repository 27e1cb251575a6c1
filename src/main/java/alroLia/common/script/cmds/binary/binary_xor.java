/*
 * Bitwise XOR command, also written as the infix "^" operator. Its result type is the numeric type
 * of the arguments, and exec folds all arguments left to right with ^, as long values when that
 * type is 8 and as int values otherwise.
 */
package alroLia.common.script.cmds.binary;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class binary_xor
  extends cCmd
{
    
  public String getName()
  {
    return "binary_xor";
  };


  public boolean isBinaryOp()
  {
    return true;
  };

  public String getOpSign()
  {
    return "^";
  };


  public int getResultType()
  {
    return this.getCmdArgs().getNumericType();
  };

  public String getDescription()
  {
    return "return a1 ^ a2 ^ ...";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.setResultInt();
    args.add(cArgDef.newArgAnyNumber("a1"));
    args.add(cArgDef.newArgAnyNumber("a2"));
    // Two named arguments are declared and any number more may follow.
    args.setUnlimArgCount(true);
    return args;
  };

  public cVariant exec(cScriptContext context)
    throws Throwable
  {
    int i, count;
    cVariant r;
    cVariants cmdArgs = this.getCmdArgs();
    count = cmdArgs.count();
    if (this.getResultType()==8) // long
    {
      long state = cmdArgs.get(0).getLong(context);
      for (i=1;i<count;i++) state = state ^ cmdArgs.get(i).getLong(context);
      r = new cVariant(state);
    }
    else
    {
      // For example, 6 ^ 3 ^ 1 starts at 6, gives 5, then 4.
      int state = cmdArgs.get(0).getInt(context);
      for (i=1;i<count;i++) state = state ^ cmdArgs.get(i).getInt(context);
      r = new cVariant(state);
    };
    return r;
  };

};
