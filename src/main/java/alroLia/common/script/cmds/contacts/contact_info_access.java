/*
 * Script command that reports whether the platform allows access to one kind of contact info. It
 * returns a boolean variant, or NULL when the script has stopped.
 */
package alroLia.common.script.cmds.contacts;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class contact_info_access extends cCmd
{
  public String getName()
  {
    return "contact_info_access";
  }

  public String getDescription()
  {
    return "return true if has access to specified contact info. info_type : phone, email";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();
    ads.setResultObj();

    ads.add(cArgDef.newArgStringOptional("info_type"));
    return ads;
  }

  public int getResultType() { return 24; }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    // A missing info_type falls back to "phone"; the description names phone and email as the
    // accepted values.
    String infoType = getStringArg(cContext, 0, "phone");

    // The argument is read before the stop check, so a stopped script returns NULL without
    // querying the platform.
    if (cContext.isStopped()) {
      return cVariant.NULL;
    }
    boolean access = cContext.getView().getPlatform().hasAccessToContactInfo(infoType);
    return new cVariant(access);
  }
}
