/*
 * Script command that writes one cookie value, addressed by group and id, into the page's
 * application and returns TRUE when the write completes. All three arguments are declared
 * required. A script that is no longer running returns NULL without writing.
 */
package alroLia.common.script.cmds.cookie;

import alroLia.common.objs.cApp;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class cookie_set extends cCmd
{
  public String getName()
  {
    return "cookie_set";
  }

  public String getDescription()
  {
    return "set cookie value of application";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();

    ads.add(cArgDef.newArgString("group"));
    ads.add(cArgDef.newArgString("id"));
    ads.add(cArgDef.newArgString("value"));

    ads.setResultVariant();
    return ads;
  }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    String group = getStringArg(cContext, 0);
    String id = getStringArg(cContext, 1);
    String value = getStringArg(cContext, 2);

    if ((cContext != null) && (!cContext.isRunning())) {
      return cVariant.NULL;
    }
    cApp app = cContext.getPage().getApp();
    // Any Throwable from setCookies ends up here, so a failed write and a stopped script both
    // return NULL and a script cannot tell them apart.
    try
    {
      app.setCookies(cContext, group, id, value);
      return cVariant.TRUE; } catch (Throwable e) {
    }
    // a failed write yields NULL instead of an error
    return cVariant.NULL;
  }
}
