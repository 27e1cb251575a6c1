/*
 * Script command that copies one item into a target container through IView.containerItemCopyTo.
 * It returns the copy the view hands back, wrapped in a cobjItem, or cVariant.NULL. exec reads the
 * item, the target container, the insert index and two optional integers, then checks that the
 * script is running and that the item exists before delegating to the view.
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
import alroLia.common.utils.U;

public class item_copy_to extends cCmd {

	public String getName() {
		return "item_copy_to";
	}

	public String getDescription() {
		return "insert item copy to container at specified index and return item copy or null if failed";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultObj();
		result.add(cArgDef.newArgObj("item"));
		result.add(cArgDef.newArgObj("container_to"));
		result.add(cArgDef.newArgInt("index_to"));
		result.add(cArgDef.newArgIntOptional("max_item_count"));
		result.add(cArgDef.newArgIntOptional("auto_focus"));
		return result;
	}
	
	public int getResultType() {
		return 24;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cItem item = getItemArg(sc, 0, false, true);
		cContainer container_to = getContainerArg(sc, 1, false, false);
		int index_to = getIntArg(sc, 2);
		// When omitted, max_item_count is 0.
		int max_item_count = getIntArg(sc, 3, 0);
		// auto_focus is an integer flag: any non-zero value, including a negative one, means true,
		// and omitting it means false.
		boolean auto_focus = getIntArg(sc, 4, 0) != 0;
		
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		// A missing item is logged as a warning with the command's opcode and yields
		// cVariant.NULL.
		if (item == null) {
			sc.getDebugConsole().warning("item not found : "+ opcode(sc));
			return cVariant.NULL;
		}
		
		index_to = U.ensureRange(index_to, 0, container_to.getVisibleCount());

		IView view = sc.getView();
		cItem front = view.containerItemCopyTo(sc, item, container_to, index_to, max_item_count, auto_focus);
		return (front == null) ? cVariant.NULL : new cVariant(new cobjItem(front));
	}
}
