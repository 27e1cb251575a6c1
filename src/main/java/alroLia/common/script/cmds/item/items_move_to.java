/*
 * Script command that moves items from a source container to a target container at an index
 * through IView.containerItemsMoveTo. It returns the view's processed-item count as an integer
 * cVariant. It takes the same argument order and defaults as items_copy_to; only the view call
 * differs.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cContainer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;

public class items_move_to extends cCmd {

	public String getName() {
		return "items_move_to";
	}

	public String getDescription() {
		return "move items from one container to another specified container at specified index and return processed item count";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultInt();
		result.add(cArgDef.newArgObj("container_from"));
		result.add(cArgDef.newArgObj("container_to"));
		result.add(cArgDef.newArgInt("index_to"));
		result.add(cArgDef.newArgIntOptional("max_item_count"));
		result.add(cArgDef.newArgIntOptional("auto_focus"));
		return result;
	}
	
	public int getResultType() {
		return 4;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cContainer container_from = getContainerArg(sc, 0, false, false);
		cContainer container_to = getContainerArg(sc, 1, false, false);
		int index_to = getIntArg(sc, 2);
		int max_item_count = getIntArg(sc, 3, 0);
		boolean auto_focus = getIntArg(sc, 4, 0) != 0;
		
		// The running check comes after all arguments are read, so a stopped script still has them
		// read but gets cVariant.NULL.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		index_to = U.ensureRange(index_to, 0, container_to.getVisibleCount());
		
		IView view = sc.getView();
		// The count comes straight from the view and is neither checked nor adjusted here.
		int result = view.containerItemsMoveTo(sc, container_from, container_to, index_to, max_item_count, auto_focus);
		return  new cVariant(result);
	}
}
