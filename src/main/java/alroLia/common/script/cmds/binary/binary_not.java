/*
 * Bitwise inversion command, used as a prefix "~" operator. The result type comes from the
 * arguments' numeric type, and exec inverts the value as a long when that type is 8 and as an int
 * otherwise.
 */
package alroLia.common.script.cmds.binary;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class binary_not
  extends cCmd
{
    
  public String getName()
  {
    return "binary_not";
  };

  public boolean isUnaryLeftOp()
  {
    return true;
  };

  public String getOpSign()
  {
    return "~";
  };

  public int getResultType()
  {
    // exec branches on this same value, so the width of the inversion follows the argument's
    // numeric type.
    return this.getCmdArgs().getNumericType();
  };

  public String getDescription()
  {
    return "return ~a1 // inversion of bits";
  };

  public cArgDefs getArgDefs()
  {
    cArgDefs args = new cArgDefs();
    args.setResultInt();
    args.add(cArgDef.newArgAnyNumber("a1"));
    args.setUnlimArgCount(true);
    return args;
  };

  public cVariant exec(cScriptContext context)
    throws Throwable
  {
     // Only the first argument is used. For example, ~5 = -6.
     if (this.getResultType()==8) return new cVariant(~this.getCmdArgs().get(0).getLong(context));
     return new cVariant(~this.getCmdArgs().get(0).getInt(context));
  };

};
