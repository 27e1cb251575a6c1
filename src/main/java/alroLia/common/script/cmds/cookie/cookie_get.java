/*
 * Script command that reads application cookies at one of three levels, chosen by which arguments
 * are blank. Without a group it lists the groups, with a group but no id it lists that group's
 * ids, and with both it returns the stored value. Blank means null or only whitespace after trim.
 */
package alroLia.common.script.cmds.cookie;

import alroLia.common.objs.cApp;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjArray;

public class cookie_get extends cCmd
{
  public String getName()
  {
    return "cookie_get";
  }

  public String getDescription()
  {
    return "return cookie ( value / array of ids in group / array of groups in app )";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();

    ads.add(cArgDef.newArgStringOptional("group"));
    ads.add(cArgDef.newArgStringOptional("id"));
    ads.add(cArgDef.newArgVariantOptional("defaul"));

    ads.setResultVariant();
    return ads;
  }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    String group = getStringArg(cContext, 0, null);
    String id = getStringArg(cContext, 1, null);
    cVariant sDefault = getVariantArg(cContext, 2, true, true);

    // Arguments are read first; a script that is not running gets NULL before the app is touched.
    if ((cContext != null) && (!cContext.isRunning())) {
      return cVariant.NULL;
    }
    cApp app = cContext.getPage().getApp();

    if ((group == null) || (0 == group.trim().length()))
    {
      return new cVariant(new cobjArray(app.getCookieGroups(cContext)));
    }

    if ((id == null) || (0 == id.trim().length()))
    {
      return new cVariant(new cobjArray(app.getCookieIds(cContext, group)));
    }

    String s = app.getCookie(cContext, group, id);
    // The value is checked without trimming, and an empty stored string, like a missing one,
    // returns the third argument as it was read.
    if ((s == null) || (0 == s.length())) {
      return sDefault;
    }
    return new cVariant(s);
  }
}
