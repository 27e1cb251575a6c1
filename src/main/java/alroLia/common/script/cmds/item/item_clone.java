/*
 * Script command that makes a copy of an item using the script engine and returns the copy wrapped
 * in a new cobjItem.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.script.objs.cobjItem;

public class item_clone extends cCmd {

	public String getName() {
		return "item_clone";
	}

	public String getDescription() {
		return "clone item";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultObj();
		result.add(cArgDef.newArgObj("item"));
		return result;
	}
	
	public int getResultType() {
		return 24;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cItem item = getItemArg(sc, 0, false, true);
		// A stopped script returns cVariant.NULL before any copy is made.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		if (item == null)
			return null;
		
		// exec does not insert the copy into any container; item_copy_to does that through the
		// view.
		cItem item_copy = item.makeCopy(sc.getEngine());
		return new cVariant(new cobjItem(item_copy));
	}
}
