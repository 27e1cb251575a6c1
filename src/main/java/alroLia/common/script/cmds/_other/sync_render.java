/*
 * Implements the block command sync_render. It runs its attached body while holding the view's
 * render sync object, with the view kept inside a beginChanges/endChanges pair. The body is stored
 * through setBody and read back through getBody.
 */
package alroLia.common.script.cmds._other;

import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.cmds.cCmd;
import alroLia.common.utils.IView;

public class sync_render extends cCmd {
	/**
	 * Stays null until setBody is called, and while it is null exec does nothing but return NULL.
	 */
	private cCmd m_cmdBody;
	@Override
	public String getName() {
		return "sync_render";
	}
	@Override
	public String getDescription() {
		return "syncronize code block execution with rendering to avoid rendering artefacts. SAMPLE: sync_render(){ ... }";
	}
	@Override
	public cVariant exec(cScriptContext context) throws Throwable {
		if (m_cmdBody!=null){
		    IView view=context.getView();
		    // Holding this lock keeps any rendering that synchronizes on the same object from
		    // running while the block is half done.
		    synchronized (view.getRenderSyncObject()) {
		        view.beginChanges();
			    try{
			        m_cmdBody.exec(context);
			    }finally{
			        view.endChanges();
			    }
		    }
		}
		return cVariant.NULL;
	}
	@Override
	public boolean supportBody() {
		return true;
	}
	@Override
	public cCmd getBody() {
		return m_cmdBody;
	}
	@Override
	public void setBody(cCmd body) {
		m_cmdBody=body;
	}
}
