/*
 * Script command that removes a range of items from a container and returns an integer count. It
 * reads a container and two integer indices by position, passes both indices through U.ensureRange
 * with bounds 0 and the container's item count minus one, then hands them to the script context's
 * view. Whatever containerItemsRemoveRange returns becomes the result.
 */
package alroLia.common.script.cmds.item;

import alroLia.common.objs.cContainer;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cArgDefs;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.U;

public class items_remove_range extends cCmd {
    @Override
    public String getName() {
        return "items_remove_range";
    }

    @Override
    public String getDescription() {
        return "remove items range from specified container and return processed item count";
    }

    @Override
    public cArgDefs getArgDefs() {
        cArgDefs result = new cArgDefs();
        result.setResultInt();
        result.add(cArgDef.newArgObj("container"));
        result.add(cArgDef.newArgInt("index_from"));
        result.add(cArgDef.newArgInt("index_to"));
        return result;
    }

    @Override
    public int getResultType() {
        return 4;
    }

    @Override
    public cVariant exec(cScriptContext sc) throws Throwable {
        cContainer container = getContainerArg(sc, 0, false, false);
        int indexFrom = getIntArg(sc, 1);
        int indexTo = getIntArg(sc, 2);
        // The check runs after all three arguments are read and before the container is touched,
        // so a context that is no longer running gets cVariant.NULL and nothing is removed.
        if (sc != null && !sc.isRunning())
            return cVariant.NULL;
        // The bounds come from the current item count, e.g. a container of 5 items gives bounds 0
        // and 4 for both indices; nothing here checks that the from index is not above the to
        // index.
        indexFrom = U.ensureRange(indexFrom, 0, container.getItemCount() - 1);
        indexTo = U.ensureRange(indexTo, 0, container.getItemCount() - 1);

        return new cVariant(sc.getView().containerItemsRemoveRange(sc, container, indexFrom, indexTo));
    }
}
