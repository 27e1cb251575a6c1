/*
 * Script command that takes a container, given either as an object or as an id string, and asks
 * the view to run that container's selection script, reporting whether the view did so.
 */
package alroLia.common.script.cmds.exec;

import alroLia.common.objs.cContainer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class exec_container_selection extends cCmd {
	public String getName() {
		return "exec_container_selection";
	}

	public String getDescription() {
		return "execute container selection on_click script";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgObj("container"));
		return args;
	}

	public cVariant exec(cScriptContext context) throws Throwable {
		IView view = context.getView();

		// The argument is tried as a container object first; when that yields null, the same
		// argument is read as a string id and looked up through the view.
		cContainer c = getContainerArg(context, 0, true, true);
		if (c==null){
			String fid = this.getStringArg(context, 0, null);
			if (fid!=null)
				c = view.findContainer(context, fid, null);
		}
		// A context that exists but is not running yields NULL without calling the view; otherwise
		// TRUE means execContainerSelection returned true, and a false return also maps to NULL.
		return context != null && !context.isRunning() ? cVariant.NULL : view.execContainerSelection(context, c) ? cVariant.TRUE : cVariant.NULL;
	}

}
