/*
 * Collects warnings and errors in two lists that hold each distinct message once, and routes trace
 * text to up to three sinks: a trace-code buffer, a long-log buffer that exists only when
 * makeLongLogs is true, and TRACE when traceOnSystemConsole is true. traceCode and traceCodePart
 * write to the trace-code buffer and then pass the same text to traceLn or trace, so it also
 * reaches the other two sinks. free sets the trace-code buffer to null, so the trace-code methods
 * and reset must not be called after it.
 */
package alroLia.common.utils;

import java.util.Vector;

public class cDebugConsole {
    public final Vector m_warnings = new Vector();
    public final Vector m_errors = new Vector();
    /**
     * Receives only text given to traceCode or traceCodePart, and is emptied by clearTraceCode and
     * reset.
     */
    private StringBuffer m_traceCode = new StringBuffer();
    /**
     * Stays null unless long logs were requested, and every write checks for null, so writes are
     * skipped when it is disabled.
     */
    private StringBuffer m_console;
    private boolean m_traceOnSystemConsole;


    public cDebugConsole(boolean makeLongLogs, boolean traceOnSystemConsole) {
        if (makeLongLogs) {
            m_console = new StringBuffer();
        }

        m_traceOnSystemConsole = traceOnSystemConsole;
    }

    public void clearTraceCode() {
        m_traceCode.setLength(0);
    }

    public String getTraceCode() {
        return m_traceCode.toString();
    }

    public void traceCodePart(String message) {
        m_traceCode.append(message);

        trace(message);
    }

    public void traceCode(String message) {
        m_traceCode.append(message);
        m_traceCode.append('\n');

        traceLn(message);
    }

    public void trace(String message) {
        // No newline is added here, unlike traceLn, so consecutive calls run together on one line
        // of the long log.
        if (m_console != null) m_console.append(message);
        if (m_traceOnSystemConsole) TRACE.trace0(message);
    }

    public void traceLn(String message) {
        if (m_console != null) {
            m_console.append(message);
            m_console.append('\n');
        }
        if (m_traceOnSystemConsole) TRACE.trace(message);
    }

    public int getWarningCount() {
        return m_warnings.size();
    }

    public int getErrorCount() {
        return m_errors.size();
    }

    public boolean isEmpty() {
        // Sizes are never negative, so the OR is zero only when both are zero; for example 0 | 2
        // gives 2, and the console is not empty.
        return (m_warnings.size() | m_errors.size()) == 0;
    }

    public void warning(String warningMessage) {
        // indexOf compares with equals, so a repeated message is neither stored nor traced again.
        if (m_warnings.indexOf(warningMessage) == -1) {
            if (m_traceOnSystemConsole) TRACE.trace("[WARNING] " + warningMessage);

            m_warnings.addElement(warningMessage);
        }
    }

    public synchronized void error(String errorMessage) {
        if (m_errors.indexOf(errorMessage) == -1) {
            if (m_traceOnSystemConsole) TRACE.trace("[ERROR] " + errorMessage);

            m_errors.addElement(errorMessage);
        }
    }

    public void reset() {
        m_warnings.removeAllElements();
        m_errors.removeAllElements();
        // The long-log buffer is kept, so getConsolSumary still returns text logged before the
        // reset.
        m_traceCode.setLength(0);
    }

    public String getConsolSumary() {
        // Returns an empty string when long logs were not enabled.
        return m_console != null ? m_console.toString() : "";
    }

    public void traceConsole() {
        if (m_console != null) TRACE.trace(m_console.toString());
    }

    public void traceSumary() {
        // Errors are printed before warnings, and both go to TRACE even when traceOnSystemConsole
        // is false.
        traceErrors();
        traceWarnings();
    }

    public void traceErrors() {
        if (m_errors.size() > 0) {
            TRACE.trace("");
            TRACE.trace("=============================================================================");
            TRACE.trace("[ERRORS] " + m_errors.size());
            TRACE.trace("=============================================================================");
            TRACE.trace("");

            for (int i = 0; i < m_errors.size(); i++) {
                // Entries here are numbered from 0.
                TRACE.trace(i + ") " + m_errors.elementAt(i));
                TRACE.trace("");
            }
        }
    }

    public void traceWarnings() {
        if (m_warnings.size() > 0) {
            TRACE.trace("");
            TRACE.trace("=============================================================================");
            TRACE.trace("[WARNINGS] " + m_warnings.size());
            TRACE.trace("=============================================================================");
            TRACE.trace("");

            for (int i = 0; i < m_warnings.size(); i++) {
                TRACE.trace(i + ") " + m_warnings.elementAt(i));
                TRACE.trace("");
            }
        }
    }

    public String getSumaryString() {
        String sumary;

        if (m_errors.size() > 0) {
            sumary = "";

            for (int i = 0; i < m_errors.size(); i++) {
                // Errors come first, and each entry is wrapped in newlines and numbered from 1, so
                // one error "x" gives "\n1) x\n".
                sumary += "\n" + (i + 1) + ") " + m_errors.elementAt(i) + "\n";
            }
        } else {
            sumary = "";
        }

        if (m_warnings.size() > 0) {
            for (int i = 0; i < m_warnings.size(); i++) {
                sumary += "\n" + (i) + ") " + m_warnings.elementAt(i) + "\n";
            }
        }

        return sumary;
    }

    public void free() {
        m_warnings.removeAllElements();
        m_errors.removeAllElements();
        // Only the lists stay usable after this, since they are emptied rather than set to null.
        m_traceCode = null;
        m_console = null;
    }

}
