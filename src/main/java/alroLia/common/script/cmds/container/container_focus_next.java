/*
 * Script command that moves focus to the next container within a form. The form can be given as an
 * object or an id string, or left out so that the view's findForm with a null id picks one. An
 * unknown form id or an unresolvable default form is reported through cContext.error and returns
 * NULL. Otherwise the command returns TRUE after the view call.
 */
package alroLia.common.script.cmds.container;

import alroLia.common.objs.cForm;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class container_focus_next extends cCmd
{
  public String getName()
  {
    return "container_focus_next";
  }

  public String getDescription()
  {
    return "focus next container in current form (form_id=NULL) or specified form";
  }

  public cArgDefs getArgDefs()
  {
    cArgDefs ads = new cArgDefs();
    ads.setResultObj();

    ads.add(cArgDef.newArgIntOptional("fix_focused_item"));
    ads.add(cArgDef.newArgVariantOptional("form"));

    return ads;
  }

  public cVariant exec(cScriptContext cContext)
    throws Throwable
  {
    boolean selectItem = false;

    IView view = cContext.getView();

    int fixFocusedItem = getIntArg(cContext, 0, 0);
    // Any nonzero fix_focused_item, for example 1 or -1, sets selectItem; 0 or a missing argument
    // leaves it false.
    if (fixFocusedItem != 0) {
      selectItem = true;
    }
    cForm form = getFormArg(cContext, 1, true, true);
    // Argument 1 is a variant, so a non-form value is reread as a form id; a missing argument
    // leaves form null for the default lookup below.
    if (form == null) {
      String formId = getStringArg(cContext, 1, null);
      if (formId != null) {
        form = view.findForm(cContext, formId);
        if (form == null) {
          cContext.error("[" + getName() + "] unknown form id " + formId);
          return cVariant.NULL;
        }
      }
    }
    cVariant result = cVariant.NULL;

    // The stop check comes after the form id is resolved, so an unknown id is reported even when
    // the script has stopped running.
    if ((cContext != null) && (!cContext.isRunning())) {
      return result;
    }
    if (form == null) {
      form = view.findForm(cContext, null);
    }
    if (form == null) {
      cContext.error("[" + getName() + "] form not assigned");
      return result;
    }
    // The view's return value is not checked; reaching this line always yields TRUE.
    cContext.getView().containerFocusNext(cContext, selectItem, form);
    result = cVariant.TRUE;

    return result;
  }
}
