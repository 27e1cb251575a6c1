/*
 * Script command that asks the platform for contact entries of one info kind and wraps them in a
 * script array object. The steps run in this order: read the argument, check the stop flag, query
 * the platform, wrap the result. A stopped script and a null answer from the platform both yield
 * NULL.
 */
package alroLia.common.script.cmds.contacts;

import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjArray;

public class contacts_info extends cCmd
{
  public String getName()
  {
    return "contacts_info";
  }

  public String getDescription()
  {
    return "return array of name and info. info_type : phone (default), email";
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
    cVariant result = cVariant.NULL;
    // A missing info_type defaults to "phone", matching the description.
    String infoType = getStringArg(cContext, 0, "phone");

    if (cContext.isStopped()) {
      return result;
    }
    cVariants infos = cContext.getView().getPlatform().getContactsInfo(infoType);

    if (infos == null) {
      return result;
    }
    // An empty but non-null list still produces an array result rather than NULL.
    result = new cVariant(new cobjArray(infos));
    return result;
  }
}
