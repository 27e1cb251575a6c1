/*
 * Script command that asks the view's findItem for an item, by id or, when no id is given, leaving
 * the choice to the view. It returns the item wrapped in a cobjItem, or cVariant.NULL when nothing
 * is found.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjItem;
import alroLia.common.utils.IView;

public class item extends cCmd {

	public String getName() {
		return "item";
	}

	public String getDescription() {
		return "return focused item (if arguments not assigned or null) or return item by in current form or in context (form or container)";
	}
	
	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultObj();
		result.add(cArgDef.newArgStringOptional("item_id"));
		result.add(cArgDef.newArgObjOptional("context"));
		return result;
	}
	

	public int getResultType() {
		return 24;
	}

	public cVariant exec(cScriptContext sc) throws Throwable {
		String item_id = getStringArg(sc, 0, null);
		// Argument 1 is read both as a form and as a container. A form takes precedence; otherwise
		// the container, if any, becomes the search context.
		Object form = getFormArg(sc, 1, true, true);
		cContainer container = getContainerArg(sc, 1, true, true);
		// A halted script returns cVariant.NULL without a lookup.
		if (sc.isStopped())
			return cVariant.NULL;
		if (form == null) {
			if (container != null) {
				form = container;
			} else
				form = null;
		}
		IView view = sc.getView();
		cItem item = view.findItem(sc, item_id, form);
		return (item == null) ? cVariant.NULL : new cVariant(new cobjItem(item));
	}
}
