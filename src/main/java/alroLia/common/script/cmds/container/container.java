/*
 * Script command that looks up a container through the view, using an optional id and an optional
 * form. It returns the container wrapped as a cobjContainer script object, or NULL when the script
 * is not running or nothing matches.
 */
package alroLia.common.script.cmds.container;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjContainer;
import alroLia.common.utils.IView;

public class container extends cCmd
{
  public String getName()
  {
    return "container";
  }

  public String getDescription()
  {
    return "return container object";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();
    ads.setResultObj();

    ads.add(cArgDef.newArgStringOptional("container_id"));
    ads.add(cArgDef.newArgObjOptional("form"));

    return ads;
  }

  public int getResultType() { return 24; }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    // Both arguments are optional, and a null id or null form is passed on as is, so findContainer
    // decides what it selects.
    String idCont = getStringArg(cContext, 0, null);
    cForm form = getFormArg(cContext, 1, true, true);

    cVariant result = cVariant.NULL;

    // The view is consulted only while the script is running; otherwise the result stays NULL.
    if ((cContext != null) && (!cContext.isRunning()))
      return result;
    IView view = cContext.getView();
    cContainer cont = view.findContainer(cContext, idCont, form);
    if (cont == null)
      return result;
    result = new cVariant(new cobjContainer(cont));
    return result;
  }
}
