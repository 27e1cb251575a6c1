/*
 * Script command that returns the visible item at a column and row of a container, wrapped in a
 * cobjItem, or cVariant.NULL when there is none.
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

public class item_by_cell extends cCmd {

	public String getName() {
		return "item_by_cell";
	}

	public String getDescription() {
		return "return item by col and row in container";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultObj();
		result.add(cArgDef.newArgObj("container"));
		result.add(cArgDef.newArgInt("col"));
		result.add(cArgDef.newArgInt("row"));
		return result;
	}
	
	public int getResultType() {
		return 24;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cContainer container = getContainerArg(sc, 0, false, false);
		int col = getIntArg(sc, 1);
		int row = getIntArg(sc, 2);
		// A stopped script gets cVariant.NULL before the container is read.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		// The container turns column and row into one index, and exec then uses it as a visible
		// index, not an index over all items.
		int index = container.getCellIndex(col, row);
		cItem item = container.getVisibleItem(index);
		return (item == null) ? cVariant.NULL : new cVariant(new cobjItem(item));
	}
}
