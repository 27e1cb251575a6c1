/*
 * Script command that moves an item into a target container at an index through
 * IView.containerItemMoveTo and returns cVariant.TRUE once the call is made. The view's outcome is
 * not inspected, so the only other result is cVariant.NULL, for a stopped script or a missing
 * item.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;

public class item_move_to extends cCmd {

	public String getName() {
		return "item_move_to";
	}

	public String getDescription() {
		return "move/insert item to container at specified index and return 1 if success or 0 if fail";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultInt();
		result.add(cArgDef.newArgObj("item"));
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
		cItem item = getItemArg(sc, 0, false, true);
		cContainer container_to = getContainerArg(sc, 1, false, false);
		int index_to = getIntArg(sc, 2);
		int max_item_count = getIntArg(sc, 3, 0);
		// Omitted optional integers default to 0: max_item_count is 0 and auto_focus is false. Any
		// non-zero auto_focus means true.
		boolean auto_focus = getIntArg(sc, 4, 0) != 0;
		
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		index_to = U.ensureRange(index_to, 0, container_to.getVisibleCount());
		
		// A missing item is logged as a warning with the command's opcode.
		if (item == null) {
			sc.getDebugConsole().warning("item not found : "+ opcode(sc));
			return cVariant.NULL;
		}
		
		IView view = sc.getView();
		view.containerItemMoveTo(sc, item, container_to, index_to, max_item_count, auto_focus);
		return  cVariant.TRUE;
	}
}
