/*
 * Runs queued script contexts one after another on a single worker thread that the constructor
 * starts. addScript tags each context with this queue's id, activates it and appends it, then
 * wakes the worker; run waits on m_sync, takes the head of m_que under that vector's lock,
 * executes it, reports failures to the view and deactivates it. stop and terminate clear
 * m_running, wake the worker and terminate the running context; stop then blocks on m_syncWiat
 * until the finally block of run calls wakeUp_Finish.
 */
package alroLia.common.script;

import java.util.Vector;

import alroLia.common.script.objs.IScriptObj;
import alroLia.common.utils.IView;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cDebugConsole;

/**
 * Синхронный сотрбщик скриптов на одном потоке
 *
 */
public class cScriptQue implements Runnable {
    /**
     * The worker waits on this monitor for work; addScript, stop and terminate notify it.
     */
    private final Object m_sync = new Object();
    /**
     * FIFO of cScriptContext objects; every change to it is made while holding its own monitor.
     */
    private final Vector m_que = new Vector();
    private Thread m_thread;
    /**
     * While set, addScript refuses new contexts; reset clears it.
     */
    private boolean m_error = false;
    private boolean m_running;
    private String m_id;
    private IView m_view;
    /**
     * Written by the worker and read by stop and terminate from other threads so they can
     * terminate the script in progress.
     */
    private cScriptContext m_runningScriptContext;
    private static final cVariants NO_ARGS;
    /**
     * waitForFinish blocks on this monitor and wakeUp_Finish notifies it.
     */
    private final Object m_syncWiat = new Object();

    static {
        NO_ARGS = new cVariants();
    }

    public cScriptQue(IView view, String id) {
        m_id = id;
        m_view = view;
        m_running = true;
        // The worker runs at once, so m_running is set first or the loop would exit immediately.
        new Thread(this).start();
    }

    /**
     * Drops and deactivates only the pending contexts; the one currently executing is left alone.
     * Waiters in waitForFinish are then released.
     */
    public void reset() {
        synchronized (m_que) {
            removeAll();
            m_error = false;
        }

        wakeUp_Finish();
    }

    public void addScript(cScriptContext sc) {
        // Rejected contexts are ignored without being activated. Activation raises the page's
        // active script count, and it is undone either by run after execution or by removeAll.
        if (m_running && !m_error && sc != null && sc.getScript() != null) {
            // A child context built from this one copies m_queId, so nested calls carry the same
            // queue id.
            sc.m_queId = m_id;
            sc.activate();

            synchronized (m_que) {
                m_que.addElement(sc);
            }

            TRACE.trace("   ### QUE " + getInfo(sc));

            wakeUp_ScriptAdded();
        }
    }

    public void wakeUp_ScriptAdded() {
        synchronized (m_sync) {
            try {
                m_sync.notifyAll();
            } catch (Throwable ex) {
                ;
            }
        }
    }

    private void waitForScript() {
        // The checks and the wait share the lock that add and stop notify under, so no notify is
        // lost.
        try {
            synchronized (m_sync) {
                if (m_running && m_que.size() <= 0) m_sync.wait();
            }
        } catch (Throwable ex) {
        }
    }

    public void wakeUp_Finish() {
        try {
            synchronized (m_syncWiat) {
                m_syncWiat.notifyAll();
            }
        } catch (Throwable t) {
            ;
        }
    }

    public void waitForFinish() {
        synchronized (m_syncWiat) {
            try {
                // Returns at once while m_thread is null, that is, before run has stored it or
                // after run has cleared it.
                if (m_thread != null) m_syncWiat.wait();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public String getInfo(cScriptContext sc) {
        IScriptObj owner = sc.getOwner();
        IScriptObj sender = sc.getSender();
        String info = "que_id: " + m_id +
                " app: " + sc.getAppName() +
                " page: " + (sc.getPage() != null ? sc.getPage().getName() : "") +
                " script: " + sc.getScript().getId() +
                " owner: " + (owner == null ? "null" : owner.opcode()) +
                " sender: " + (sender == null ? "null" : sender.opcode()) +
                " que_size: " + m_que.size();

        return info;
    }

    @Override
    public void run() {
        m_thread = Thread.currentThread();

        TRACE.trace("******      cScriptQue.run : BEGIN : " + m_id);

        try {
            while (true) {
                Throwable error = null;
                cDebugConsole debugConsole = null;

                try {
                    // Checked both before and after the wait, so a stop that wakes the worker ends
                    // the loop without taking another script; the loop also ends when the view
                    // stops running.
                    if (!m_running || !m_view.isRunning()) break;
                    waitForScript();
                    if (!m_running || !m_view.isRunning()) break;

                    m_runningScriptContext = null;

                    try {
                        synchronized (m_que) {
                            if (m_que.size() > 0) {
                                m_runningScriptContext = (cScriptContext) m_que.elementAt(0);
                                m_que.removeElementAt(0);
                            }
                        }

                        if (m_runningScriptContext != null) {
                            // getDebugConsole creates a console when none exists, so this is
                            // non-null whenever a context was taken.
                            debugConsole = m_runningScriptContext.getDebugConsole();

                            TRACE.trace("   ### EXEC " + getInfo(m_runningScriptContext));

                            try {
                                m_runningScriptContext.getScript().exec(m_runningScriptContext);
                            } finally {
                                TRACE.trace("   ### FINISH " + getInfo(m_runningScriptContext));
                            }
                        }
                    } catch (Throwable et) {
                        error = et;
                        error.printStackTrace();
                    }

                    // Two paths lead here: exec throws, so error is set, or the script logs
                    // through ctx.error without throwing, so error is null but the error count is
                    // above zero. In both cases the pending scripts are dropped before the view is
                    // told.
                    if (error != null || (debugConsole != null && debugConsole.getErrorCount() > 0)) {
                        reset();
                        m_runningScriptContext.getView().onScriptError(this, m_runningScriptContext, error);
                    }

                    // Pairs with the activate in addScript, lowering the page's active script
                    // count again.
                    if (m_runningScriptContext != null) {
                        m_runningScriptContext.deactivate();
                        m_runningScriptContext = null;
                    }
                } catch (Throwable et) {
                    et.printStackTrace();
                    break;
                }

                Thread.yield();
            }
        } finally {
            TRACE.trace("******      cScriptQue.run : END : " + m_id);

            // Deactivates anything still queued, marks the thread as gone and releases waiters,
            // which lets a blocked stop() return.
            removeAll();
            m_thread = null;
            wakeUp_Finish();
        }
    }

    public void stop() {
        m_running = false;
        wakeUp_ScriptAdded();
        // Read once into a local because the worker may clear the field at the same moment.
        cScriptContext runningContext = m_runningScriptContext;
        if (runningContext != null) runningContext.terminate();
        // Blocks until the worker leaves its loop, so the running script has to notice
        // F_TERMINATED for this to return.
        waitForFinish();
    }

    /**
     * Sends the same signals as stop but does not wait; it empties the queue itself and releases
     * any waitForFinish callers straight away.
     */
    public void terminate() {
        m_running = false;
        wakeUp_ScriptAdded();
        cScriptContext runningContext = m_runningScriptContext;
        if (runningContext != null) runningContext.terminate();
        removeAll();
        wakeUp_Finish();
    }

    public void removeAll() {
        try {
            while (m_que.size() > 0) {
                cScriptContext sc;

                // Takes one element per pass under the lock and deactivates it outside the lock.
                synchronized (m_que) {
                    sc = (cScriptContext) m_que.firstElement();
                    m_que.removeElementAt(0);
                }

                sc.deactivate();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
