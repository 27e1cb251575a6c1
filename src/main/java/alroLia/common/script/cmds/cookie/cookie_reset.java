/*
 * Script command that asks the page's application to reset the cookies of one named group. It
 * returns TRUE once that call returns, and NULL when the script is no longer running.
 */
package alroLia.common.script.cmds.cookie;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class cookie_reset extends cCmd
{
  public String getName()
  {
    return "cookie_reset";
  }

  public String getDescription()
  {
    return "remove application cookies of specified group";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();

    ads.add(cArgDef.newArgString("group"));

    ads.setResultVariant();
    return ads;
  }
  public cVariant exec(cScriptContext cContext) throws Throwable {
    // The group argument is declared non-optional in getArgDefs, so it is read without a default
    // value.
    String group = getStringArg(cContext, 0);

    cVariant result = cVariant.NULL;

    if ((cContext != null) && (!cContext.isRunning())) {
      return result;
    }
    cContext.getPage().getApp().resetCookies(cContext, group);

    return cVariant.TRUE;
  }
}
