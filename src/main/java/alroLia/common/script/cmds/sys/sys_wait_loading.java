/*
 * Script command "sys_wait_loading" that calls waitLoading on the view's file cache and returns
 * the null variant once that call returns.
 */
package alroLia.common.script.cmds.sys;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;

public class sys_wait_loading extends cCmd {

    @Override
    public String getName() {
        return "sys_wait_loading";
    }

    @Override
    public String getDescription() {
        return "sleep while loading";
    }

    @Override
    public boolean canSimplify() {
        return false;
    }

    @Override
    public cVariant exec(cScriptContext ctx) throws Throwable {
        ctx.getView().getFileCache().waitLoading();
        return cVariant.NULL;
    }
}
