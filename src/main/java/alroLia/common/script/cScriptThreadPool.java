/*
 * Starts each accepted script context on its own cScriptThread and keeps the live threads in
 * m_scripts until they report back through scriptFinished. stop only refuses new work, while
 * terminate also signals every running context to terminate.
 */
package alroLia.common.script;

import java.util.Vector;

import alroLia.common.utils.IView;

/**
 * 
 * Параллельный сотрбщик скриптов
 *
 */
public class cScriptThreadPool {
    private final IView m_view;
    private final Vector m_scripts = new Vector();
    /**
     * Set by stop or terminate and never cleared, so once set the pool accepts no further work.
     */
    private boolean m_terminated;

    public cScriptThreadPool(IView view) {
        m_view = view;
    }

    public IView getView() {
        return m_view;
    }

    public boolean isTerminated() {
        return m_terminated;
    }

    public void stop() {
        m_terminated = true;
    }

    public int getCount() {
        return m_scripts.size();
    }

    public boolean exec(cScriptContext env) {
        if (isTerminated()) return false;

        // Raises the page's active script count before the thread exists; scriptFinished undoes
        // it.
        env.activate();

        cScriptThread st = new cScriptThread(this, env);

        // The thread is listed before it starts, so its scriptFinished always finds it in the
        // list.
        synchronized (m_scripts) {
            m_scripts.addElement(st);
        }

        st.start();

        return true;
    }

    void scriptFinished(cScriptThread st) {
        synchronized (m_scripts) {
            m_scripts.removeElement(st);
        }

        st.getenv().deactivate();
    }

    public void terminate() {
        // Holding the lock keeps scriptFinished from shrinking the list during the loop.
        synchronized (m_scripts) {
            m_terminated = true;

            int sz = m_scripts.size();

            for (int i = 0; i < sz; i++) {
                cScriptThread st = (cScriptThread) m_scripts.elementAt(i);
                st.getenv().terminate();
            }
        }
    }
}
