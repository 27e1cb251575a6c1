/*
 * Script command that moves focus to a container given either as a container object or as an id
 * string. It returns TRUE only when the view reports that the focus succeeded, and NULL in every
 * other case.
 */
package alroLia.common.script.cmds.container;

import alroLia.common.objs.cContainer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class container_focus extends cCmd
{
  public String getName()
  {
    return "container_focus";
  }

  public String getDescription()
  {
    return "focus container";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();
    ads.setResultObj();

    ads.add(cArgDef.newArgObj("container"));
    return ads;
  }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    IView view = cContext.getView();

    cContainer container = getContainerArg(cContext, 0, true, true);
    if (container == null)
    {
      // When argument 0 is not a container object, the same slot is reread as a string id and
      // resolved with no form.
      String idCont = getStringArg(cContext, 0, null);
      if (idCont != null) {
        container = view.findContainer(cContext, idCont, null);
      }
    }

    if (cContext.isStopped())
    {
      return cVariant.NULL;
    }

    // A null container skips the view call, so an unknown id also ends in NULL.
    if ((container != null) && 
      (cContext.getView().containerFocus(cContext, container))) {
      return cVariant.TRUE;
    }
    return cVariant.NULL;
  }
}
