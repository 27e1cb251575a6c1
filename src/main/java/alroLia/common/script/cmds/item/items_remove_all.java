/*
 * Script command that empties a container through IView.containerItemsRemoveAll and returns the
 * number of items the view reports as processed, as an integer cVariant.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cContainer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class items_remove_all extends cCmd {

	public String getName() {
		return "items_remove_all";
	}

	public String getDescription() {
		return "remove all items from specified container and return processed item count";
	}

	public cArgDefs getArgDefs() {
		cArgDefs result = new cArgDefs();
		result.setResultInt();
		result.add(cArgDef.newArgObj("container"));
		return result;
	}
	
	public int getResultType() {
		return 4;
	}
	
	public cVariant exec(cScriptContext sc) throws Throwable {
		cContainer container = getContainerArg(sc, 0, false, false);
		// A stopped script or a null container yields cVariant.NULL rather than a count, so a
		// script can tell that case from a count of 0.
		if ((sc != null) && (!sc.isRunning()))
			return cVariant.NULL;
		
		if (container == null)  {
			return cVariant.NULL;
		}
		
		IView view = sc.getView();
		int result = view.containerItemsRemoveAll(sc, container);
		return  new cVariant(result);
	}
}
