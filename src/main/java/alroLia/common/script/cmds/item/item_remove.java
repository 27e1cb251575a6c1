/*
 * Script command that removes an item through IView.containerItemRemove and returns cVariant.TRUE
 * after the call. It returns cVariant.NULL when the script has stopped or the item argument
 * resolves to null.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class item_remove extends cCmd {

	public String getName() {
		return "item_remove";
	}

	public String getDescription() {
		return "remove item and return 1 if success or 0 if fail (item is null)";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultInt();
		result.add(cArgDef.newArgObj("item"));	
		return result;
	}
	
	public int getResultType() {
		return 4;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cItem item = getItemArg(sc, 0, false, true);
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		// Unlike item_copy_to and item_move_to, this command does not log a null item.
		if (item == null) {
			return cVariant.NULL;
		}
		
		IView view = sc.getView();
		view.containerItemRemove(sc, item);
		return cVariant.TRUE;
	}
}
