/*
 * Executes one script context on a fresh thread and hands it back to its cScriptThreadPool, which
 * removes it from its list and deactivates the context.
 */
package alroLia.common.script;

import alroLia.common.utils.TRACE;
import alroLia.common.utils.cDebugConsole;

/**
 * 
 * Параллельный сотрбщик скриптов
 * 
 */
public class cScriptThread implements Runnable {
    private cScriptThreadPool m_scriptThreadPool;
    private cScriptContext m_env;

    public cScriptThread(cScriptThreadPool pool, cScriptContext env) {
        m_scriptThreadPool = pool;
        m_env = env;
    }

    void start() {
        new Thread(this).start();
    }

    public cScriptThreadPool getScriptThreadPool() {
        return m_scriptThreadPool;
    }

    public cScriptContext getenv() {
        return m_env;
    }

    @Override
    public void run() {
        TRACE.trace("******      cScriptThread.run : BEGIN");

        // A pool terminated before this thread got to run stops here without executing the script.
        if (m_scriptThreadPool.isTerminated()) return;

        Throwable error = null;

        try {
            m_env.getScript().exec(m_env);
        } catch (Throwable et) {
            error = et;
        }

        // The console is created if absent, so script errors logged without an exception are also
        // reported.
        cDebugConsole debugConsole = m_env.getDebugConsole();
        if (error != null || debugConsole.getErrorCount() > 0) m_env.getView().onThreadScriptError(this, m_env, error);

        // Must run before m_env is cleared, because scriptFinished deactivates through getenv().
        m_scriptThreadPool.scriptFinished(this);

        m_env = null;

        TRACE.trace("******      cScriptThread.run : END");
    }
}
