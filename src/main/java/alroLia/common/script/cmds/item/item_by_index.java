/*
 * Script command that returns the item at a given index among all of a container's items, wrapped
 * in a cobjItem, or cVariant.NULL when getItem gives null.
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

public class item_by_index extends cCmd {

	public String getName() {
		return "item_by_index";
	}

	public String getDescription() {
		return "return item by index in container";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultObj();
		result.add(cArgDef.newArgObj("container"));
		result.add(cArgDef.newArgInt("index"));
		return result;
	}
	
	public int getResultType() {
		return 24;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cContainer container = getContainerArg(sc, 0, false, false);
		int index = getIntArg(sc, 1);
		// A script that has stopped running gets cVariant.NULL before the container is queried.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		// getItem takes the raw index, unlike item_by_visible_index, which counts only visible
		// items.
		cItem item = container.getItem(index);
		return (item == null) ? cVariant.NULL : new cVariant(new cobjItem(item));
	}
}
