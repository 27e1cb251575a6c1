package alroLia.common.script;

import alroLia.common.objs.cForm;
import alroLia.common.objs.cPage;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.IView;
import alroLia.common.utils.cDebugConsole;

/**
 * script virtual machine context (enviroinment), every command exec (exec method) method getting this object 
 */

public class cScriptContext {
    /**
     * Visibility levels; the values 0..2 are only declared here and nothing in this class reads
     * them.
     */
    public final static int PUBLIC = 0;
    public final static int PROTECTED = 1;
    public final static int PRIVATE = 2;


    /**
     * Flag bits are OR-ed into m_flags[0], so several states can be set at once; each constant
     * must stay a distinct single bit.
     */
    public final static int F_TERMINATED = 0x01; // terminated
    public final static int F_EXIT = 0x10; // exit

    public final static int F_PAUSED = 0x02; // pause
    public final static int F_STEP_BY_STEP_MODE = 0x04; // separate command mode (debugger)
    public final static int F_RETURN = 0x08; // return from subscript
    public final static int F_EXCEPTION = 0x20; // exception
    /**
     * Any of these bits means the script should stop running; F_PAUSED and F_STEP_BY_STEP_MODE are
     * left out, so a paused script still counts as running.
     */
    public final static int MASK_STOPPED = F_TERMINATED | F_RETURN | F_EXCEPTION | F_EXIT;

    /**
     * Indent source for indent() and newline(); holds 100 spaces, so a call level above 100 makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String SPACES = "                                                                                                    ";
    private final Object m_sync = new Object();
    /**
     * The flags live in a one-cell array so a child context can share the very same cell: setting
     * a bit in a subscript is seen at once by its caller.
     */
    private int m_flags[] = new int[1];// one cell array - shared with the calling context when the script has no queue id
    private final Object m_syncActivatation = new Object();
    private boolean m_activated;
    private String m_callStack = ">";
    private IFileRegistry m_fileRegistry; // IFileRegistry instance
    private IView m_view; // application frame
    private cPage m_page; // current page or NULL
    private cForm m_form; // form from page or NULL
    private cScript m_script; // Function or procedure
    private cVariants m_scriptArgs; // function/procedure args
    private cDebugConsole m_debugConsole; // debug console
    private int m_level; // current level (call function level)
    private int m_cmdIndex; // command index to execute
    private cVariant m_result; // result funciton value
    private IScriptObj m_sender; // process , on which triggered the function Event (...ON_CHANGE(PROCESS.every_1sec)... )
    // or NULL
    private cVariant m_vSender;
    private IScriptObj m_owner; // main object which function is exec in
    private cVariant m_vOwner;
    public String m_queId;

    /**
     * Stays null until init() is called, so getLocalVars() returns null before that.
     */
    private cVariants m_localVars; // local vars array, copied from the script in init()
    private int m_lockErrorCounter;

    /**
     * Shared empty argument list used when null args are passed, so getScriptArgs() never returns
     * null after construction.
     */
    private static final cVariants NO_ARGS;
    private long m_createTime;

    static {
        NO_ARGS = new cVariants();
    }

    public cScriptContext(IFileRegistry oreg, IView view, cPage page, cForm form, IScriptObj sender, IScriptObj owner,
            cScript script, cVariants args, cDebugConsole debugConsole) {
        m_fileRegistry = oreg;
        m_view = view;
        m_page = page;
        m_form = form;
        this.m_script = script;
        this.m_scriptArgs = args;
        if (this.m_scriptArgs == null) this.m_scriptArgs = NO_ARGS;
        m_debugConsole = debugConsole;
        m_level = 0;
        m_cmdIndex = 0;
        // Requires a non-null script; the result starts at the script's automatic value and is
        // overwritten only when the script assigns one.
        m_result = new cVariant(this.m_script.getAutoResultInt());// return code when not assigned directly
        this.m_sender = sender;
        m_vSender = new cVariant(m_sender);
        this.m_owner = owner;
        m_vOwner = new cVariant(this.m_owner);
        // A root context starts a fresh call stack: two blank lines, an "app/page" line when a
        // page is set, then the script id.
        initCallStack();
        m_createTime = System.currentTimeMillis();
    }

    /**
     * Child context for a subscript call: inherits registry, view, page, form, console, sender,
     * owner and queue id from env and sits one level deeper.
     */
    public cScriptContext(cScriptContext env, cScript script, cVariants args) {
        m_fileRegistry = env.getFileRegistry();
        m_view = env.getView();
        m_page = env.getPage();
        m_form = env.getForm();
        this.m_script = script;
        this.m_scriptArgs = args;
        if (this.m_scriptArgs == null) this.m_scriptArgs = NO_ARGS;
        m_debugConsole = env.getDebugConsole();
        // Level grows by one per nested call and also sets the indent width; at level 5 indent()
        // returns 5 spaces.
        m_level = env.getLevel() + 1;
        m_cmdIndex = 0;
        m_result = new cVariant(this.m_script.getAutoResultInt());// return code when not assigned directly
        m_sender = env.getSender();
        m_vSender = new cVariant(m_sender);
        m_owner = env.getOwner();
        m_vOwner = new cVariant(m_owner);
        m_queId = env.m_queId;
        // A script without its own queue id shares the caller's flag cell, so RETURN, EXIT or
        // TERMINATE inside it also stops the caller; with a queue id it keeps its own zeroed
        // flags.
        if (m_script.getQueId() == null) m_flags = env.m_flags;
        setBaseCallStack(env.getCallStack());
        // Keeps the root creation time, so every nested context reports when the outermost call
        // started.
        m_createTime = env.getCreateTime();
    }

    public long getCreateTime() {
        return m_createTime;
    }

    /**
     * Must be called before getLocalVars() is used; each context gets its own copy so recursive or
     * parallel runs of one script do not share locals.
     */
    public void init() {
        m_localVars = m_script.getLocalVars().makeCopy();
    }

    /**
     * @return iFileRegistry
     */
    public IFileRegistry getFileRegistry() {
        return m_fileRegistry;
    }

    /**
     * @return result flag/value
     */
    public cVariant getResult() {
        return m_result;
    }

    /**
     * @return view
     */
    public IView getView() {
        return m_view;
    }

    private cPage m_pageMaster;

    public cPage getPageMaster() {
        return m_pageMaster;
    }

    public void setPageMaster(cPage pageMaster) {
        m_pageMaster = pageMaster;
    }

    /**
     * @return page or null
     */
    public cPage getPage() {
        return m_page;
    }

    /**
     * @return form or null
     */
    public cForm getForm() {
        return m_form;
    }

    /**
     * @return owner object, or null
     */
    public IScriptObj getOwner() {
        return m_owner;
    }

    /**
     * @return cVariant for owner
     */
    public cVariant getVOwner() {
        return m_vOwner;
    }

    /**
     * @return process, on which triggered the function Event
     *         (...ON_CHANGE(PROCESS.every_1s)...) or null
     */
    public IScriptObj getSender() {
        return m_sender;
    }

    /**
     * @return cVariant for sender
     */
    public cVariant getVSender() {
        return m_vSender;
    }

    /**
     * @return cEngine from script
     */
    public cEngine getEngine() {
        return m_script.getEngine();
    }

    /**
     * ** @return boolean if have debug info
     */
    public boolean hasDebugConsole() {
        return m_debugConsole != null;
    }

    /**
     * @return cDebugConsole object
     */
    public cDebugConsole getDebugConsole() {
        // Creates a console on first use, so this never returns null, but from then on
        // hasDebugConsole() is true and the trace calls below start logging.
        if (m_debugConsole == null) m_debugConsole = new cDebugConsole(false, true);
        return m_debugConsole;
    }

    /**
     * @return cScript instance - function or procedure
     */
    public cScript getScript() {
        return m_script;
    }

    /**
     * @return script arguments or null
     */
    public cVariants getScriptArgs() {
        return m_scriptArgs;
    }

    /**
     * @return local vars
     */

    public cVariants getLocalVars() {
        return m_localVars;
    }

    /**
     * @return command index, store ( for scripts with loop support )
     */
    public int getCmdIndex() {
        return m_cmdIndex;
    }

    /**
     * @return script level, increase by any function operator call ( allow test
     *         recursive function on infinity)
     */
    public int getLevel() {
        return m_level;
    }

    /**
     * Move to nextCmd command ( use in exec methods )
     */
    void nextCmd() {
        m_cmdIndex++; // step to next command line
    }

    /**
     * @return whitespaces from start line to support pretty print function level
     */
    public String indent() {
        return SPACES.substring(0, m_level);
    }

    /**
     * @return newline("\n") and whitespaces from start line to support pretty
     *         print function level
     */
    public String newline() {
        return "\n" + SPACES.substring(0, m_level);
    }

    /**
     * @return opcode for debugger: function id and argument opcodes
     */
    public String opcode() {
        // Debug text; any failure is caught and its text appended, so this never throws.
        String out = "";
        try {
            out += "function: " + m_script.getId() + " ";
            if (m_scriptArgs != null) out += m_scriptArgs.opcode(this);
        } catch (Throwable t) {
            t.printStackTrace();
            out += t.toString();
        }
        return out;
    }

    /**
     * @return flag
     */
    public boolean isRunning() {
        return (m_flags[0] & MASK_STOPPED) == 0;
    }

    public boolean isNormalMode() {
        return !isStepByStepMode();
    }

    public boolean isStepByStepMode() {
        return (m_flags[0] & F_STEP_BY_STEP_MODE) != 0;
    }

    /**
     * @return flag exit
     */
    public boolean isStateExit() {
        return (m_flags[0] & F_EXIT) != 0;
    }

    /**
     * @return flag return/exit what is at the end of script (procedure or
     *         function)
     */
    public boolean isStateReturn() {
        // Tests F_RETURN, set by do_return() and cleared by end_return().
        return (m_flags[0] & F_RETURN) != 0;
    }

    /**
     * @return flag exception
     */
    public boolean isStateException() {
        return (m_flags[0] & F_EXCEPTION) != 0;
    }

    /**
     * @return flag return/exit what is at the end of script (procedure or
     *         function)
     */
    public boolean isStateTerminated() {
        return (m_flags[0] & F_TERMINATED) != 0;
    }

    /**
     * @return flag return/exit/exception/terminated
     */
    public boolean isStopped() {
        return (m_flags[0] & MASK_STOPPED) != 0;
    }

    /**
     * @return flag paused
     */
    public boolean isPaused() {
        return (m_flags[0] & F_PAUSED) != 0;
    }

    /**
     * * clear flag return <br>
     * Аналог контекста RETURN,<br>
     * но пришел контекст первоначального вызова <br>
     * на той же функции вот-вот должен завершиться
     *
     */
    public void end_return() {
        // Clears only RETURN; since the cell may be shared, this also clears it for the caller,
        // letting that caller go on running.
        m_flags[0] &= ~F_RETURN;
        notifyNewEvent();
    }

    /**
     * deliver return from RETURN command
     */
    public void do_return() {
        m_flags[0] |= F_RETURN;
        if (m_debugConsole != null) m_debugConsole.trace("script RETURN. result=" + m_result);
        notifyNewEvent();
    }

    /**
     * deliver return from EXIT command
     */
    public void do_exit() {
        m_flags[0] |= F_EXIT;
        if (m_debugConsole != null) m_debugConsole.trace("script EXIT. result=" + m_result);
        notifyNewEvent();
    }

    /**
     * finish execution because EXCEPTION occred
     *
     * @param error
     */

    public void do_exception(String error) throws Throwable {
        // Sets the flag and wakes waiters before throwing, so the error always reaches the caller
        // as an Exception.
        m_flags[0] |= F_EXCEPTION;
        if (m_debugConsole != null) getDebugConsole().error(error);
        notifyNewEvent();
        throw new Exception(error);
    }

    /**
     * The trace line of a state change; opcode() is called on owner and sender when they are set.
     */
    private String traceState(String state) {
        return "script " + state + "  id:" + m_script.getId() + " que_id: " + m_queId
                + " owner:" + (getOwner() == null ? null : getOwner().opcode())
                + " sender:" + (getSender() == null ? null : getSender().opcode());
    }

    /**
     * script TERMINATED immediately
     */
    public void terminate() {
        m_flags[0] |= F_TERMINATED;
        if (m_debugConsole != null) m_debugConsole.trace(traceState("TERMINATED"));
        notifyNewEvent();
    }

    /**
     * script PAUSED
     */
    public void pause() {
        m_flags[0] |= F_PAUSED;
        if (m_debugConsole != null) m_debugConsole.trace(traceState("PAUSE"));
        notifyNewEvent();
    }

    /**
     * script RESTORED from PAUSE<br>
     */
    public void restore() {
        if (m_debugConsole != null) m_debugConsole.trace(traceState("RESTORE"));
        m_flags[0] &= ~F_PAUSED;
        notifyNewEvent();
    }

    /**
     * script step to step
     * 
     */
    public void setStepByStepMode() {
        m_flags[0] |= F_STEP_BY_STEP_MODE;
    }

    /**
     * script normal mode
     * 
     */
    public void setNormalMode() {
        m_flags[0] &= ~F_STEP_BY_STEP_MODE;
    }

    /**
     * notify event ( FLAGS & MASK from trigger )
     */
    public void notifyNewEvent() {
        // Wakes threads waiting on m_sync after any flag change.
        synchronized (m_sync) {
            m_sync.notifyAll();
        }
    }

    /**
     * wait for event ( FLAGS & MASK from trigger )
     */
    public void waitForEvents() {
        // Waits on m_sync, so notifyNewEvent() wakes it; it also returns on an interrupt.
        if (isRunning()) {
            synchronized (m_sync) {
                try {
                    m_sync.wait();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * set args for subcontext
     * 
     * @param args
     */
    public void setArgs(cVariants args) {
        m_scriptArgs = args;
    }

    /**
     * @return appName or ""
     */
    public String getAppName() {
        return m_page == null ? "" : m_page.getAppName();
    }

    /**
     * Idempotent: the page's active-script counter is raised at most once per context, and
     * deactivate() lowers it only if activate() raised it. Both require a non-null page.
     */
    public void activate() {
        synchronized (m_syncActivatation) {
            if (!m_activated) {
                m_activated = true;
                m_page.incActiveScriptCount();
            }
        }
    }

    public void deactivate() {
        synchronized (m_syncActivatation) {
            if (m_activated) {
                m_activated = false;
                m_page.decActiveScriptCount();
            }
        }
    }

    public String getCallStack() {
        return m_callStack;
    }

    private void initCallStack() {
        m_callStack = "\n\n" + (m_page == null ? "" : ("app: " + m_page.getAppName() + " page: " + m_page.getName())) + '\n'
                + m_script.getId() + '\n';
    }

    /**
     * Appends this script's id to the caller's stack, so the stack lists one id per line from root
     * to here.
     */
    public void setBaseCallStack(String callerCallStack) {
        m_callStack = callerCallStack + m_script.getId() + "\n";
    }

    /**
     * Writes nothing while lockErrors() calls outnumber unlockErrors() calls; each lock must be
     * matched by one unlock.
     */
    public void error(String errorMsg) {
        if (m_lockErrorCounter == 0) getDebugConsole().error(errorMsg + this.getCallStack());
    }

    public void lockErrors() {
        m_lockErrorCounter++;
    }

    public void unlockErrors() {
        m_lockErrorCounter--;
    }
}
