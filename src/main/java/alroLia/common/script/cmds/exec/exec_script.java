/*
 * Script command that runs a named script belonging to a form, container or item, passing any
 * extra arguments along. The first argument is resolved as each of the three kinds, and an item is
 * replaced by its parent container. The form is taken from the container when there is one. The
 * view then runs the script against that form, container and item.
 */
package alroLia.common.script.cmds.exec;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.cmds.cCmd;

public class exec_script extends cCmd {
	public String getName() {
		return "exec_script";
	}

	public String getDescription() {
		return "execute script of any element (item / container / form) . exec_script(@this, \"on_expand\"[, ... arguments for scripts on_expand])";
	}

	public cArgDefs getArgDefs() {
		cArgDefs args = new cArgDefs();
		args.add(cArgDef.newArgObj("object"));
		args.add(cArgDef.newArgString("script_id"));
		args.setUnlimArgCount(true);
		return args;
	}

	public cVariant exec(cScriptContext context) throws Throwable {
		// The same first argument is tried as a form, a container and an item; the kinds it does
		// not match come back as null.
		cForm f00 = getFormArg(context, 0, true, true);
		cContainer c = getContainerArg(context, 0, true, true);
		cItem i = getItemArg(context, 0, true, true);
		String fn_name = getStringArg(context, 1);
		if (fn_name==null)
			context.error("unknown script " + fn_name);
		// Everything after the object and the script name is forwarded to the script as its
		// arguments.
		cVariants args = this.getCmdArgs().extractArgs(context, 2);

		cVariant result;
		if (context != null && !context.isRunning()) {
			result = cVariant.NULL;
		} else {
			getCmdArgs().get(0).getObj(context);
			// an item runs its script within its parent container
			if (i != null)
				c = i.getParentContainer();
			// The container's own form takes precedence; the form resolved directly from the
			// argument is used only when no container is known.
			cForm f = c != null ? c.getForm() : f00;
			// TRUE when runObjectScript reports that the script ran, NULL otherwise.
			result = context.getView().runObjectScript(context, fn_name, f, c, i, args) ? cVariant.TRUE : cVariant.NULL;
		}
		return result;
	}

}
