/*
 * Script command that focuses an item given either as an item object or as an item id string. It
 * returns cVariant.TRUE when the view reports that focus succeeded, and cVariant.NULL otherwise.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class item_focus extends cCmd {
	
	@Override
	public String getName() {
		return "item_focus";
	}

	@Override
	public String getDescription() {
		return "make item focused (if item focusable and visible) that passed as argument, if argument is tring type, then it interpreted as itemId in current form";
	}
	
	@Override
	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.add(cArgDef.newArgVariant("item"));
		return result;
	}

	@Override
	public cVariant exec(cScriptContext sc) throws Throwable {
		IView view = sc.getView();
		cItem item = null;
		// Argument 0 is a variant. exec first tries it as an item and reads it as a string id only
		// if that gives null; the id is then looked up by the view with no context.
		item = getItemArg(sc, 0, true, true);
		if (item == null) {
			String itemId = getStringArg(sc, 0, null);
			if (itemId != null) {
				item = view.findItem(sc, itemId, null);
			}
		}

		// A stopped script gets cVariant.NULL before formItemFocus runs. A missing item, or a
		// false from formItemFocus, also gives cVariant.NULL.
		return ((sc != null) && (!sc.isRunning())) ? cVariant.NULL :
								(((item == null) || (!view.formItemFocus(sc, item))) ? cVariant.NULL :  
																						   cVariant.TRUE);
	}
}
