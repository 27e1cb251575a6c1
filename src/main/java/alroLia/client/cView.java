/*
 * Drives one client view. It takes pages and files from the transport, attaches style sheets, lays
 * pages out through a cPreprocessor, and keeps a main form stack, a popup form stack and a page
 * pool. Platform key, character and pointer events become named event scripts that bubble from an
 * item through its containers and parent items up to the form; each script found is queued on the
 * default queue, a named queue or the thread pool rather than run inline. Key and character
 * presses are buffered under m_syncCmds and run only when onUpdate is called, and onUpdate also
 * advances fling inertia, the hotkey and select-key timers, and parked style sheets. Script-driven
 * changes to items and containers happen under m_syncRender, the lock shared with the renderer,
 * and re-layout the smallest container affected while keeping the focused item in place on screen.
 */
package alroLia.client;

import client.IClient;
import client.IClientPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import alroLia.common.objs.IResource;
import alroLia.common.objs.cApp;
import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cFormStack;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.objs.cPagePool;
import alroLia.common.objs.cTrackData;
import alroLia.common.objs.colors.cPalettes;
import alroLia.common.objs.font.cFontPool;
import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cObjs;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.style.cSkins;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.IScriptOwner;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cScriptQue;
import alroLia.common.script.cScriptThread;
import alroLia.common.script.cScriptThreadPool;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.objs.cobjContainer;
import alroLia.common.script.objs.cobjForm;
import alroLia.common.script.objs.cobjItem;
import alroLia.common.script.objs.cobjObj;
import alroLia.common.script.objs.cobjPage;
import alroLia.common.script.utils;
import alroLia.common.utils.Fn;
import alroLia.common.utils.IInputValue;
import alroLia.common.utils.IView;
import alroLia.common.utils.IViewRender;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFile;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFileCacheItem;
import alroLia.common.utils.cPickResult;
import alroLia.common.utils.cPreprocessor;

/**
 * One view per client, built from an IClient whose platform, file cache and engine it keeps. It is
 * the owner that scripts call back into, the receiver of native text input, and the IView that the
 * form stacks, page pool and preprocessor report to.
 */
public class cView implements IScriptOwner, IInputValue, IView {

    /**
     * Direction offset for "next". queryNextForm receives it as a transition direction, and
     * formLimitItem reads an offset equal to it as "jump to column or row 0".
     */
    private static final int DIRX_NEXT = -1;
    /**
     * Direction offset for "back". formBack and formFocusedClose pass it to queryNextForm, and
     * formLimitItem reads it as "jump to the last column or row".
     */
    private static final int DIRX_BACK = 1;
    /**
     * Initial length of both command buffers, also passed to U.ar_add when a queued command is
     * appended.
     */
    private static final int RESERVE_CAPACITY = 10;
    /**
     * Cleared by close(). isRunning also requires the platform to run, so loops such as sleepTicks
     * end as soon as either one stops.
     */
    private boolean m_running = true;
    /**
     * Named script queues keyed "appName.queId". queNew creates them, queStop removes them, and
     * queryExecScript looks them up. Check-and-create goes through a synchronized block on the
     * table itself.
     */
    private final Hashtable m_scriptQues = new Hashtable();
    /**
     * Lock shared with the renderer. setRender replaces it with the renderer's sync object, so
     * every layout change made here excludes drawing. A caller that caches this object before
     * setRender ends up holding a lock the renderer no longer uses.
     */
    private Object m_syncRender = new Object();
    /**
     * Text-input cursor and text, both reset by onBeforeFormChange so typed text does not carry
     * over to the next form.
     */
    private int m_inputPos = 0;
    private String m_inputText = "";
    /**
     * Monitor for the native text-input handshake. inputWait waits on it, and onInput and
     * inputCancel notify it once the platform input ends.
     */
    private final Object m_syncInput = new Object();
    private int m_viewX;
    private int m_viewY;
    private int m_viewW;
    private int m_viewH;
    private String m_viewId;
    private cPage m_page;
    /**
     * One-slot argument array reused by _updateTrack when it formats the track value with
     * utils.str_format, so drags do not allocate a new array per move.
     */
    private String[] m_val = new String[1];
    public long pointerDraggedTime;
    /**
     * Collaborators taken from the client in the constructor. The client also supplies key states,
     * ticks, click-fail state, transport and style sheet storage.
     */
    private IClient m_client;
    private IClientPlatform m_platform;
    private cFileCache m_fileCache;
    private cEngine m_engine;
    private cScriptQue m_scriptQue;
    private cScriptThreadPool m_scriptThreadPool;
    private cPagePool m_pagePool;
    /**
     * Main navigation stack. Its top is the main form, and formBack and _navMoveBack pop it.
     */
    private final cFormStack m_stackForms;
    /**
     * Popup stack layered over the main one. getFormFocused prefers its top, so pointer and key
     * input go to a popup while one is open.
     */
    final cFormStack m_stackFormPopup;
    /**
     * Layout engine. Every preprocess, reprocess, layout update, free and release below goes
     * through it.
     */
    private cPreprocessor m_preprocessor;

    /**
     * Wires the view to the client and creates the default script queue (empty id), the script
     * thread pool, the page pool, both form stacks and the preprocessor, each given this view as
     * its owner.
     */
    public cView(IClient client) {
        m_client = client;
        m_platform = client.getPlatform();
        m_fileCache = client.getFileCache();
        m_engine = client.getEngine();
        m_scriptQue = new cScriptQue(this, "");
        m_scriptThreadPool = new cScriptThreadPool(this);
        m_pagePool = new cPagePool(this);
        m_stackForms = new cFormStack(this);
        m_stackFormPopup = new cFormStack(this);
        m_preprocessor = new cPreprocessor(this);
    }

    /**
     * Stores the view rectangle without any re-layout. serverRequest sends it with every request.
     * updateCoords is the variant that also lays pages out again.
     */
    public void setLocation(int x, int y, int w, int h) {
        m_viewX = x;
        m_viewY = y;
        m_viewW = w;
        m_viewH = h;
    }

    /**
     * Plain accessors for the collaborators captured in the constructor.
     */
    @Override
    public IClientPlatform getPlatform() {
        return m_platform;
    }

    @Override
    public cFileCache getFileCache() {
        return m_fileCache;
    }
    /**
     * Renderer that draws forms and transitions. It may be null, and every call to it below is
     * guarded, except in updateCoords.
     */
    private IViewRender m_render;

    /**
     * Installs or removes the renderer. With null, a private lock object replaces the render lock,
     * so later layout changes no longer exclude a renderer.
     */
    public void setRender(IViewRender render) {
        m_render = render;
        m_syncRender = render == null ? new Object() : render.getSyncObject();
    }

    /**
     * True only while both the platform reports running and close() has not been called.
     */
    @Override
    public boolean isRunning() {
        return m_platform.isRunning() && m_running;
    }

    /**
     * Handles a failed script from a queue. It logs the error and the debug console summary, then
     * looks for an on_client_error script, starting from the failing script's page. If one exists,
     * it is run with one string argument made of the app name, the call stack and the console
     * summary.
     */
    @Override
    public void onScriptError(cScriptQue que, cScriptContext context, Throwable err) {
        TRACE.trace("");
        err.printStackTrace();
        TRACE.trace("");
        cDebugConsole dc = context.getDebugConsole();
        if (!dc.isEmpty()) {
            dc.traceSumary();
        }
        TRACE.trace("[SCRIPT ERROR]: script:" + context.getScript().getId() + " " + err + " " + context.getDebugConsole().getSumaryString());
        {
            // The handler is searched with the failing context, so a page-level on_client_error on
            // that page wins over handlers in the current page, the stacks or the pool.
            cScriptContext script_ctx = findScriptInPages("on_client_error", context);
            if (script_ctx != null) {
                String sarg = "app: " + context.getAppName() + context.getCallStack() + "\n" + dc.getSumaryString();
                cVariants args = new cVariants();
                args.appendValue(sarg);
                script_ctx.setArgs(args);
                runScript(script_ctx);
            }
        }
    }

    /**
     * Same reporting as onScriptError, for scripts run on the thread pool. Here the error line is
     * logged before the console summary.
     */
    @Override
    public void onThreadScriptError(cScriptThread t, cScriptContext context, Throwable err) {
        TRACE.trace("");
        err.printStackTrace();
        TRACE.trace("");
        TRACE.trace("[THREAD SCRIPT ERROR]: script:" + context.getScript().getId() + " " + err + " " + context.getDebugConsole().getSumaryString());
        cDebugConsole dc = context.getDebugConsole();
        if (!dc.isEmpty()) {
            dc.traceSumary();
        }
        {
            cScriptContext script_ctx = findScriptInPages("on_client_error", context);
            if (script_ctx != null) {
                String sarg = "app: " + context.getAppName() + context.getCallStack() + "\n" + dc.getSumaryString();
                cVariants args = new cVariants();
                args.appendValue(sarg);
                script_ctx.setArgs(args);
                runScript(script_ctx);
            }
        }
    }

    /**
     * Wraps the script in a new context for this view. A null script gives cVariant.NULL without
     * queueing anything.
     */
    private cVariant runScript(cPage page, cForm form, IScriptObj sender, IScriptObj item, cScript script, cVariants args) {
        if (script == null) {
            return cVariant.NULL;
        }
        return runScript(new cScriptContext(null, this, page, form, sender, item, script, args, null));
    }

    /**
     * Returns at once with a result decided before the script runs, and queues the script for
     * execution. The result is TRUE by default, or comes from the script's auto-result int: 0
     * gives NULL, 1 gives TRUE, and any other value such as 7 gives a cVariant holding 7. A null
     * context or a context without a script returns null and queues nothing.
     */
    private cVariant runScript(cScriptContext script_ctx) {
        cVariant ret = null;
        if (script_ctx != null) {
            cScript script = script_ctx.getScript();
            if (script != null) { // SCRIPT EXEC
                // Callers such as _exec_item_script read this predicted value to decide whether
                // the event was handled, because the script itself has not run yet.
                ret = cVariant.TRUE;

                if (script.hasAutoResultIntFlag()) {
                    int i = script.getAutoResultInt();
                    switch (i) {
                        case 0:
                            ret = cVariant.NULL;
                            break;
                        case 1:
                            ret = cVariant.TRUE;
                            break;
                        default:
                            ret = new cVariant(i);
                            break;
                    }
                }

                // Thread-flagged scripts go to the pool here. queryExecScript would route them the
                // same way but also checks for a sound click.
                if (script.hasThreadFlag()) {
                    queryExecThreadScript(script_ctx);
                } else {
                    queryExecScript(script_ctx);
                }
            }
        }
        return ret;
    }

    /**
     * Finds a script by name for system events. The order is: the context's page, the current page
     * m_page, pages behind popup forms, pages behind main forms, and finally the page pool; the
     * first match wins. A null context skips the first step. Only the first two steps build the
     * context here, with the context's sender and owner kept in the first case.
     */
    public cScriptContext findScriptInPages(String name, cScriptContext context) {
        cScriptContext script_ctx = null;
        if (context != null) {
            cPage page = context.getPage();
            if (page != null) {
                cScript script = page.getScripts().findByVisiblility(name, 2);
                if (script != null) {
                    script_ctx = new cScriptContext(null, this, page, null, context.getSender(), context.getOwner(), script, null/* args */, null);
                }
            }
        }
        if (script_ctx == null) {
            cPage page = m_page;
            if (page != null) {
                cScript script = page.getScripts().findByVisiblility(name, 2);
                if (script != null) {
                    script_ctx = new cScriptContext(null, this, page, null, null, null, script, null/* args */, null);
                }
            }
        }

        if (script_ctx == null) {
            script_ctx = m_stackFormPopup.findScriptInStackPages(name, 0);
        }
        if (script_ctx == null) {
            script_ctx = m_stackForms.findScriptInStackPages(name, 0);
        }
        if (script_ctx == null) {
            script_ctx = m_pagePool.findScript(name, 0);
        }

        return script_ctx;
    }

    /**
     * Convenience overload that builds a context without arguments; a null script is ignored.
     */
    void queryExecScript(cPage page, cForm form, IScriptObj sender, IScriptObj owner, cScript script) {
        if (script != null) {
            queryExecScript(new cScriptContext(null, this, page, form, sender, owner, script, null/* args */, null));
        }
    }
    /**
     * Number of commands waiting in m_cmds, guarded by m_syncCmds.
     */
    private int m_cmdCount;
    /**
     * Command code to auto-repeat while held (set for characters by _cmdQuery), 0 when none. Its
     * counter and timestamp drive the repeat timing in _cmdProcess.
     */
    private int m_repeatCmd;
    /**
     * How many times the repeat command has run. 0 means its queued press has not run yet, so
     * repetition has not started.
     */
    private int m_repeatCmdCounter;
    /**
     * Time in milliseconds of the last run of the repeat command; _cmdProcess measures the repeat
     * delays from it.
     */
    private long m_repeatCmdTime;
    /**
     * Scroll position of the top container at the last pointer press.
     */
    private int m_scrollX0;
    private int m_scrollY0;

    /**
     * Plays the platform's click sound when one is provided, then requests a vibration.
     */
    private void onClick() {
        Object data = m_platform.getPlayerClick();
        if (data != null) {
            m_platform.playerPlay(data);
        }
        // The vibration is requested even when no click sound exists.
        m_platform.vibrate(50);
    }

    /**
     * Main dispatch for a script context. It locks input before queueing when the script asks for
     * it, so no command slips in while the script waits. Then it routes the script: thread-flagged
     * ones go to the pool, queue-flagged ones go to the named queue "appName.queId", and all
     * others go to the default queue.
     */
    @Override
    public void queryExecScript(cScriptContext script_ctx) {
        cScript script = script_ctx.getScript();
        // The script is required to be non-null here; callers check before calling.
        if (script.isInputLock()) {
            inputLock();
        }
        if (script.hasSndClick()) {
            onClick();
        }
        if (script.hasThreadFlag()) {
            queryExecThreadScript(script_ctx);
        } else if (script.hasQueFlag()) {
            // The named queue must already exist from queNew; otherwise the script is dropped with
            // a trace and never runs.
            String qid = script_ctx.getAppName() + "." + script.getQueId();
            synchronized (m_scriptQues) {
                cScriptQue que = (cScriptQue) m_scriptQues.get(qid);
                if (que != null) {
                    que.addScript(script_ctx);
                } else {
                    TRACE.trace(" ### Ignored script from que: " + qid + "   script: " + script_ctx.getScript().getId());
                }
            }

        } else {
            m_scriptQue.addScript(script_ctx);
        }
    }

    /**
     * Sends the context to the thread pool. Returns 1 when it was submitted and 0 when the context
     * or its script is null.
     */
    @Override
    public int queryExecThreadScript(cScriptContext script_ctx) {
        if (script_ctx != null) {
            cScript script = script_ctx.getScript();
            if (script != null) {
                if (script_ctx.getScript().isInputLock()) {
                    inputLock();
                }
                // An input lock taken just above stays until a script calls inputUnlock.
                m_scriptThreadPool.exec(script_ctx);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Called by a form stack when a form becomes its top. on_enter fires only for the main stack,
     * while formShow runs for both, so the entered form's page becomes current.
     */
    @Override
    public synchronized void formEnter(cFormStack fs, cForm form) {
        String onEnterScriptName;
        // Compared by identity: a popup entering skips on_enter.
        if (fs == m_stackForms) {
            onEnterScriptName = "on_enter";
            _exec_item_script(onEnterScriptName, form, null, null, null);
        }
        formShow(form);
    }

    /**
     * Called by a form stack when a form leaves it. It stops native input, fires on_hide when
     * asked and then on_exit, unloads the form's page when nothing else holds it, and optionally
     * shows the new top form.
     */
    @Override
    public synchronized void formExit(cFormStack fs, cForm form, boolean hide, boolean show) {
        // Input is stopped first so a native editor does not stay attached to the leaving form.
        m_client.stopInput();
        if (hide) {
            _exec_item_script("on_hide", form, null, null, null);
        }
        _exec_item_script("on_exit", form, null, null, null);

        {
            cPage page = form.getPage();
            // Cached pages stay loaded. Other pages are unloaded only when no master-page use,
            // running script or stacked form keeps them.
            if (!page.isCached() && !page.isCached() && !isPageUsed(page)) {
                pageUnload(page);
            }
        }
        // With show set, the renderer first frees unused objects, and only a focused form from the
        // main stack is shown, which resets keys and the current page.
        if (show) {
            cForm focus = getFormFocused();
            if (focus != null) {
                if (m_render != null) {
                    m_render.queryFreeUnusedObjects();
                }
                if (fs == m_stackForms) {
                    formShow(focus);
                }
            }
        }
        {
            // The main form is marked changed in every case, so it is redrawn once a popup above
            // it closes.
            cForm main = getMainForm();
            if (main != null) {
                main.changedNew();
            }
        }
    }

    /**
     * Makes the form's page current and fires on_show. Key states are reset first, so a key held
     * during the switch does not act on the new form.
     */
    public void formShow(cForm form) {
        m_client.resetKeyStates();
        m_page = form.getPage();
        _exec_item_script("on_show", form, null, null, null);
    }

    /**
     * A page counts as used while it is master of a loaded temporary page, has running scripts, or
     * has a form in either stack. Pool membership is not checked here; callers test isCached
     * separately.
     */
    public boolean isPageUsed(cPage page) {
        return page.m_useCounterAsMasterPage > 0 || page.getActiveScriptCount() > 0 || m_stackForms.hasPage(page) || m_stackFormPopup.hasPage(page);
    }

    /**
     * Removes a named page from the pool, but only if it belongs to the calling script's app. Its
     * cache flag is cleared and it is unloaded if nothing uses it, then m_page is reset to the
     * focused form's page, or null. Returns false when no such page exists or it belongs to
     * another app.
     */
    @Override
    public boolean pageUnpool(cScriptContext context, String name) {
        boolean ok = false;
        cPage page = m_pagePool.findPage(name);
        // The app check keeps one app from evicting another app's pooled page.
        if (page != null && page.getAppName().equals(context.getAppName())) {
            page.setCache(false);
            m_pagePool.removePage(page);
            if (!isPageUsed(page)) {
                pageUnload(page);
            }
            // m_page is re-derived even when the page stays loaded, because the pooled page may
            // have been the current one.
            cForm form = getFormFocused();
            if (form != null) {
                m_page = form.getPage();
            } else {
                m_page = null;
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Unloads in up to two steps. A page with an on_unload script is only marked unloaded: the
     * script is queued and its layout data freed, while m_page and the master page's use counter
     * stay until a later call finds the page already unloaded. A page without that script is freed
     * and released at once.
     */
    public synchronized void pageUnload(cPage page) {
        cPage master_page = page.getMasterPage();
        // Second call for a page already marked unloaded: free it, release m_page, and drop one
        // use from the master page.
        if (page.isUnloaded()) {
            free(page);
            if (m_page == page) {
                m_page = null;
            }
            if (master_page != null) {
                // Lowering the master's counter can make the master unused, so checkPageUsing may
                // unload it too, and so on up the master chain.
                master_page.m_useCounterAsMasterPage--;
                checkPageUsing(master_page);
            }
        } else {
            // The mark is set before the script is queued, so the next call takes the release
            // branch.
            page.setUnloaded(true);

            cobjPage objPage = new cobjPage(page);
            {
                cScript script;
                // The page object serves as both sender and owner of on_unload.
                script = page.getScripts().find("on_unload");
                if (script != null) {
                    queryExecScript(page, null, objPage, objPage, script);
                    free(page);
                } else {
                    free(page);
                    if (m_page == page) {
                        m_page = null;
                    }
                    if (master_page != null) {
                        master_page.m_useCounterAsMasterPage--;
                        checkPageUsing(master_page);
                    }
                }
            }
        }
    }

    /**
     * Top of the main stack, or null when it is empty.
     */
    @Override
    public cForm getMainForm() {
        return m_stackForms.peek();
    }

    @Override
    public cForm getPopupForm() {
        return m_stackFormPopup.peek();
    }

    /**
     * The popup top when a popup is open, otherwise the main form. Read under this view's monitor
     * so it matches stack changes made by the synchronized form methods.
     */
    @Override
    public cForm getFormFocused() {
        synchronized (this) {
            cForm form = getPopupForm();
            if (form == null) {
                form = getMainForm();
            }
            return form;
        }
    }

    /**
     * Uid and id changes need no layout, so they are applied directly without the render lock.
     */
    @Override
    public void setItemUid(cItem item, int uid, cScriptContext context) {
        item.setUid(uid);
    }

    @Override
    public void setItemId(cItem item, String id, cScriptContext context) {
        item.setId(id);
    }

    /**
     * Sets an item's text and re-lays out its parent container, because new text can change the
     * item's size. Layout errors go to the script's error channel and are not thrown. The top
     * container's scroll is then clamped to the new content.
     */
    @Override
    public void setItemValue(cItem item, String value, cScriptContext context) {
        String oldValue = item.getValue();
        // The reference comparison catches null-to-null and the same string. equals then catches
        // different objects with the same text, so only a real change causes a re-layout.
        if (oldValue != value || (value != null && oldValue != null && !value.equals(oldValue))) {
            // Held across value, layout and scroll so the renderer never draws a half-updated
            // container.
            synchronized (m_syncRender) {
                item.setValue(value);
                cContainer top = item.getTopContainer();
                try {
                    cContainer parent = item.getParentContainer();
                    if (parent != null) {
                        repreprocessContainer(parent);
                    }
                } catch (Throwable t) {
                    context.error("[setItemValue]\nitem: " + item + "\nvalue: " + value + "\n" + t.toString());
                }
                if (top != null) {
                    top.fixScroll();
                }
            }
        }
    }

    /**
     * Changes checked state and fires events. A check button just flips. A radio button asks its
     * parent to uncheck the others, which returns the previously checked one, and cannot be
     * unchecked on its own. Events fire after the lock is released: on_unchecked for the previous
     * radio, then on_checked or on_unchecked for this item.
     */
    @Override
    public void setItemCheckedFlag(cItem item, boolean checked, cScriptContext context) {
        // XOR is false when the state already matches, so repeated calls do nothing and fire
        // nothing.
        if (!(item.isCheckedState() ^ checked)) {
            return;
        }
        cItem olditem = null;
        if (item.isCheckButton()) {
            synchronized (m_syncRender) {
                item.setCheckedState(checked);
            }
        } else if (item.isRadioButton()) {
            cContainer par = item.getParentContainer();
            synchronized (m_syncRender) {
                if (par != null) {
                    // The parent returns the radio it unchecked, or null when none was checked.
                    olditem = par.uncheckRaiodButtons(item);
                }
                // Unchecking a radio that is the only checked one is refused, so a group keeps one
                // checked item.
                if (olditem == null && !checked) {
                    return;
                }
                item.setCheckedState(checked);
            }
        }
        // The previous radio's on_unchecked is fired before this item's event, so scripts see the
        // group change in that order.
        if (olditem != null) {
            _exec_item_script("on_unchecked", olditem.getForm(), olditem.getParentContainer(), olditem, null);
        }
        if (checked) {
            _exec_item_script("on_checked", item.getForm(), item.getParentContainer(), item, null);
        } else {
            _exec_item_script("on_unchecked", item.getForm(), item.getParentContainer(), item, null);
        }
    }

    /**
     * Default state changes need no layout, only the render lock.
     */
    @Override
    public void setItemDefaultFlag(cItem item, boolean isDefault, cScriptContext context) {
        if (!(item.isDefaultState() ^ isDefault)) {
            return;
        }
        synchronized (m_syncRender) {
            item.setDefaultState(isDefault);
        }
    }

    /**
     * Enables or disables an item. A re-layout happens only when the item's recursive enabled
     * value (including its ancestors) differs from the requested value, measured before the
     * change.
     */
    @Override
    public void setItemEnabledFlag(cItem item, boolean enabled, cScriptContext context) {
        if (!(item.isEnabledState() ^ enabled)) {
            return;
        }
        // Computed before setEnabledState. Example: an item that is disabled while its parents are
        // enabled has recursive false; enabling it gives false XOR true, so a re-layout follows.
        boolean en_reproc = item.isEnabledRecursive() ^ enabled;
        synchronized (m_syncRender) {
            item.setEnabledState(enabled);
            if (en_reproc) {
                cContainer top = item.getTopContainer();
                try {
                    cContainer parent = item.getParentContainer();
                    if (parent != null) {
                        repreprocessContainer(parent);
                    }
                } catch (Throwable t) {
                    context.error("[setItemEnabledFlag]\nitem: " + item + "\nvalue: " + enabled + "\n" + t.toString());
                }
                if (top != null) {
                    top.fixScroll();
                }
            }
        }
    }

    /**
     * Any non-zero mode makes the item focusable; 0 makes it unfocusable.
     */
    @Override
    public void setItemFocusFlags(cItem item, int mode, cScriptContext context) {
        item.setFocusable(mode != 0);
    }

    /**
     * Changes the item's style and re-lays out its parent, with no check for an unchanged id, so
     * every call costs a layout.
     */
    @Override
    public void setItemStyleId(cItem item, String value, cScriptContext context) {
        synchronized (m_syncRender) {
            item.setStyleId(value);

            cContainer top = item.getTopContainer();
            try {
                cContainer parent = item.getParentContainer();
                if (parent != null) {
                    repreprocessContainer(parent);
                }
            } catch (Throwable t) {
                context.error("[setItemStyleId]\nitem: " + item + "\nstyle_id: " + value + "\n" + t.toString());
            }
            if (top != null) {
                top.fixScroll();
            }
        }
    }

    /**
     * The colour string is parsed by U.rgblist2ints and applied without lock or layout.
     */
    @Override
    public void setItemBgcolor(cItem item, String colorvalue, cScriptContext context) {
        int[] rgba = U.rgblist2ints(colorvalue);
        item.setBgColors(rgba);
    }

    /**
     * Shows or hides an item. Hiding changes the layout of its parent container, which is then
     * re-laid out and its top container's scroll clamped. A call that does not change the flag
     * returns early.
     */
    @Override
    public void setItemVisibleFlag(cItem item, boolean value, cScriptContext context) {
        if (!(item.getVisibleFlag() ^ value)) {
            return;
        }
        synchronized (m_syncRender) {
            item.setVisibleFlag(value);
            cContainer top = item.getTopContainer();

            try {
                cContainer parent = item.getParentContainer();
                if (parent != null) {
                    repreprocessContainer(parent);
                }
            } catch (Throwable t) {
                context.error(t.toString());
            }
            if (top != null) {
                top.fixScroll();
            }
        }
    }

    /**
     * Shows or hides a container. Work is done only when setVisible reports a change.
     */
    @Override
    public void setContainerVisible(cScriptContext context, cContainer cnt, boolean visible) {
        synchronized (m_syncRender) {
            if (cnt.setVisible(visible)) {
                cContainer top = cnt.getTopContainer();
                try {
                    // A nested container sizes its parent item, so the container holding that item
                    // is re-laid out. A top-level container re-lays out itself.
                    cItem parent = cnt.getParentItem();
                    if (parent != null) {
                        repreprocessContainer(parent.getParentContainer());
                    } else {
                        repreprocessContainer(cnt);
                    }
                } catch (Throwable t) {
                    context.error("[setContainerVisible]\ncontainer: " + cnt + "\nvalue: " + visible + "\n" + t.toString());
                }
                if (top != null) {
                    top.fixScroll();
                }
            }
        }
    }

    /**
     * Restyles a container and re-lays it out. The error text uses the label setContainerSkinId.
     */
    @Override
    public void setContainerStyleId(cScriptContext context, cContainer cnt, String style_id) {
        synchronized (m_syncRender) {
            cnt.setStyleId(style_id);
            cContainer top = cnt.getTopContainer();
            try {
                repreprocessContainer(cnt);
            } catch (Throwable t) {
                context.error("[setContainerSkinId]\ncontainer: " + cnt + "\nstyle_id: " + style_id + "\n" + t.toString());
            }
            if (top != null) {
                top.fixScroll();
            }
        }
    }

    /**
     * Finds a loaded page by name and app: the current page first, then pages of main-stack forms,
     * then the pool. Popups are not searched. pageStart uses it to resolve a temporary page's
     * master.
     */
    private cPage findPage(String name, String app) {
        cPage cs = null;
        cPage page = m_page;
        if (page != null && page.getAppName().equals(app) && page.getName().equals(name)) {
            cs = page;
        }
        if (cs == null) {
            cs = m_stackForms.findPage(name, app);
        }
        if (cs == null) {
            cs = m_pagePool.findPage(name, app);
        }
        return cs;
    }

    /**
     * A null name means the focused form. Otherwise the name is looked up in the context's page
     * and then up its master chain. A null context gives null.
     */
    @Override
    public cForm findForm(cScriptContext context, String form_name) {
        cForm form = null;
        if (form_name != null) {
            if (context != null) {
                cPage page = context.getPage();
                if (page != null) {
                    form = page.getForms().findByVisibility(form_name, 2);
                    // Stops when the chain ends or returns to the starting page, so a chain that
                    // loops back to the start does not loop forever.
                    while (form == null) {
                        page = page.getMasterPage();
                        if (page == null || page == context.getPage()) {
                            break;
                        }
                        form = page.getForms().findByVisibility(form_name, 2);
                    }
                }
            }
        } else {
            form = getFormFocused();
        }
        return form;
    }

    /**
     * True when the form is anywhere in either stack, not only at the top.
     */
    public boolean isFormActive(cForm form) {
        return m_stackFormPopup.hasForm(form) || m_stackForms.hasForm(form);
    }

    /**
     * Looks the container up in the given form, or in the focused form when none is given; null
     * when there is no form.
     */
    @Override
    public cContainer findContainer(cScriptContext context, String container_name, cForm form) {
        if (form == null) {
            form = getFormFocused();
        }
        return form == null ? null : form.getContainers().findContainer(container_name);
    }

    /**
     * The parent may be a form or a container, and a null name means the focused item of that
     * parent. With no parent, the focused form is used. A parent of any other type gives null.
     */
    @Override
    public cItem findItem(cScriptContext context, String name, Object par) {
        if (name != null && name.equals("radio_group")) {
        }
        cItem item = null;
        if (par != null) {
            if (par instanceof cForm) {
                if (name == null) {
                    item = ((cForm) par).getFocusedItem();
                } else {
                    item = ((cForm) par).findById(name, null);
                }
            } else if (par instanceof cContainer) {
                cContainer cnt = (cContainer) par;
                if (name == null) {
                    item = cnt.getFocusedDeep();
                } else {
                    item = cnt.findById(name);
                }
            }
        } else {
            cForm form = getFormFocused();
            if (form != null) {
                if (name == null) {
                    item = form.getFocusedItem();
                } else {
                    item = form.findById(name, null);
                }
            }
        }
        return item;
    }

    /**
     * Looks a function up in the context's page, then up its master chain. It returns null as soon
     * as the chain ends or returns to the start page; a null context also gives null.
     */
    @Override
    public cScript findFunction(cScriptContext context, String function_name) {
        cScript script = null;
        if (context != null) {
            cPage page = context.getPage();
            if (page != null) {
                script = page.getScripts().findByVisiblility(function_name, 2);
                while (script == null) {
                    page = page.getMasterPage();
                    if (page == null || page == context.getPage()) {
                        return null;
                    }
                    script = page.getScripts().findByVisiblility(function_name, 2);
                }
            }
        }
        return script;
    }

    /**
     * Handles "close what is on top". The top popup is closed if there is one, otherwise the main
     * stack is popped if it holds two or more forms. The renderer is told to close the popup or to
     * run a back transition. Returns false when nothing could be closed.
     */
    @Override
    public synchronized boolean formFocusedClose() {
        synchronized (m_syncRender) {
            onBeforeFormChange();
            cForm prev_form = getFormFocused();
            // _navMoveBack answers 2 for a closed popup, 1 for a popped main form and 0 when
            // nothing was closed.
            int is_move = _navMoveBack();
            boolean ok;
            if (is_move <= 0) {
                ok = false;
            } else {
                ok = true;
            }
            if (m_render != null) {
                // For a popup the renderer is given the closed form. For a main form it gets the
                // new focused form with the back direction and the old form.
                if (is_move >= 2) {
                    m_render.closePopup(prev_form);
                } else if (is_move > 0) {
                    m_render.queryNextForm(getFormFocused(), DIRX_BACK, 0, prev_form);
                }
            }
            onAfterFormChange();
            return ok;
        }
    }

    /**
     * Runs before every form switch: cancels a running fling, resets the file cache's query
     * counter, and clears the text-input buffer, so gestures and typing do not carry over.
     */
    public void onBeforeFormChange() {
        _pointerCancel();
        m_fileCache.tryResetQueryCounter();
        {
            //reset text input
            m_inputText = "";
            m_inputPos = 0;
        }
    }

    /**
     * Marks the main form as shown; popups are marked by formPopup itself.
     */
    public void onAfterFormChange() {
        cForm form = getMainForm();
        if (form != null) {
            form.setShown(true);
        }
    }

    /**
     * Returns to the previous module form found on the main stack by reopening it with
     * formOpen(form), that is mode 0 and not added to the stack. Nothing happens when no such form
     * exists.
     */
    @Override
    public synchronized void closeModule(cScriptContext context) {
        cForm prev_form = m_stackForms.findPrevModulteForm();
        if (prev_form != null) {
            formOpen(prev_form);
        }
    }

    /**
     * Goes back one main form. All popups are closed first without freeing. A non-empty formid
     * makes the call return false without popping, and so does a stack of one form. A successful
     * pop asks the renderer for a back transition from the old form.
     */
    @Override
    public synchronized boolean formBack(String formid) {
        onBeforeFormChange();
        synchronized (m_syncRender) {
            cForm old_form = getMainForm();
            cPage old_page;
            cStyleSheet old_st;
            if (old_form != null) {
                old_page = old_form.getPage();
                old_st = old_page.getStyleSheet();
                // The reference keeps the old style sheet alive if the old page is freed during
                // the pop. It is released after the back transition is handed to the renderer.
                old_st.addRef();
            } else {
                old_page = null;
                old_st = null;
            }
            boolean is = true;
            // closePopups returns the number of popups open before the call, so a positive value
            // means the old form was covered and must be redrawn.
            if (closePopups(false, false) > 0) {
                if (old_form != null) {
                    old_form.changedNew();
                }
            }
            {
                // A non-empty formid is not acted on here; it only makes the call report false.
                if (formid != null && formid.length() != 0) {
                    is = false;
                } else if (m_stackForms.size() <= 1) {
                    is = false;

                } else {
                    m_stackForms.closeForm();
                }
            }
            cForm form = getMainForm();
            onAfterFormChange();

            if (is && m_render != null) {
                // the old page keeps a style sheet while the transition is rendered
                boolean force_old_styles = !(old_page == null || old_page.getStyleSheet() != null);
                // True exactly when the old page exists but lost its sheet during the pop. The
                // kept sheet, or a default one when there was none, is attached just for the
                // transition call and detached again.
                if (force_old_styles) {
                    if (old_st != null) {
                        old_page._setStyleSheet(old_st);
                    } else {
                        old_page._setStyleSheet(cStyleSheet.createDefault(m_fileCache));
                    }
                }

                // The old form is passed so the renderer can animate from it to the new main form.
                m_render.queryNextForm(form, DIRX_BACK, 0, old_form);

                if (force_old_styles) {
                    old_page._setStyleSheet(null);
                }
                if (old_st != null) {
                    old_st.delRef();
                }
            }
            return is;
        }
    }

    @Override
    public boolean formDropdown(cScriptContext context, cItem item, cForm form, int w, int h, int anim) {
        // Dropped down below the item as it shows on screen, scrolled with its top container.
        cContainer top = item.getTopContainer();
        // Example: an item whose left edge is at x=40 and bottom at y=120, inside a top container
        // scrolled to (0,30), gets its dropdown at (40,90). The anim value travels as popup_type.
        return formPopup(context, form, item.m_layout.bnd.x - top.m_scroll.x, item.m_layout.bnd.y2() - top.m_scroll.y, w, h, anim, 0, 0);
    }

    /**
     * Opens the given form, or re-opens the focused one when none is given. Returns false only
     * when there is no form at all.
     */
    @Override
    public synchronized boolean formOpen(cScriptContext context, cForm form, int forward, int x, int y, boolean addToStack) {
        if (form == null) {
            form = findForm(context, null);
        }
        boolean ok = (form != null);
        if (ok) {
            formOpen(form, forward, x, y, addToStack);
        }
        return ok;
    }

    /**
     * Popup counterpart of the script-facing formOpen, with the same fallback to the focused form.
     */
    @Override
    public synchronized boolean formPopup(cScriptContext context, cForm form, int x, int y, int w, int h, int popup_type, int xx, int yy) {
        if (form == null) {
            form = findForm(context, null);
        }
        boolean ok = (form != null);
        if (ok) {
            formPopup(form, x, y, w, h, popup_type, xx, yy);
        }
        return ok;
    }

    /**
     * Opens a form with mode 0, so it gets no slide offset and is not added to the stack.
     */
    public void formOpen(cForm form) {
        formOpen(form, 0, 0, 0, false);
    }

    /**
     * Makes a form the main form. In order: native input stops, popups close, the current form
     * gets its on_hide, the new form gets a focus and on_open, it is pushed onto the main stack,
     * its focused item or container gets on_item_enter, and the renderer is asked for the
     * transition. Work is done under this view's monitor and the render lock; the screen is
     * invalidated after the lock is released.
     */
    public synchronized void formOpen(cForm form, int mode, int xx, int yy, boolean addToStack) {
        TRACE.trace("\nopen form: " + form + "\n");
        m_client.stopInput();
        synchronized (m_syncRender) {
            cForm current = getMainForm();
            // Popups are closed without freeing or reloading, and the covered main form is marked
            // for redraw.
            if (closePopups(false, false) > 0) {
                // form change
                if (current != null) {
                    current.changedNew();
                }
            }
            // Called after popups close but before on_hide, so the text buffer and fling are reset
            // before any script of the switch is queued.
            onBeforeFormChange();
            if (current != null) {
                current.setShown(false);
                // The leaving form's on_hide runs with the new form as sender and owner and in the
                // new form's page, so the script can see where the user is going.
                cobjForm objForm = new cobjForm(form);
                cScript script = current.getScripts().find("on_hide");
                queryExecScript(form.getPage(), form, objForm, objForm, script);
            }
            {
                if (form != null) {
                    // A form opened for the first time gets a focused item, so the later
                    // on_item_enter has a target.
                    if (form.getFocusedItem() == null) {
                        form.focusFirst();
                    }
                    form.changedNew();
                }
            }
            {
                // on_open is queued before the form is pushed, so it is in the queue before the
                // stack's on_enter and on_show fire.
                _exec_item_script("on_open", form, null, null, null);
            }

            // openForm returns a position from the stack, used below as the slide offset.
            int prev_pos = m_stackForms.openForm(form, addToStack);
            // Mode 0 means no slide, mode 1 keeps the caller's xx and yy, and any other mode
            // slides horizontally by the value openForm returned.
            if (mode == 0) {
                xx = 0;
                yy = 0;
            } else if (mode != 1) {
                yy = 0;
                xx = prev_pos;
            }

            // The focus target for on_item_enter: an item that owns a child container is replaced
            // by that container, and a form without a focused item falls back to its deepest
            // focused container.
            cItem item = form.getFocusedItem();
            cContainer item_cnt;

            if (item != null) {
                item_cnt = item.getChildContainer();
                if (item_cnt != null) {
                    item = null;
                }
            } else {
                item_cnt = form.getFocusedContainerDeep();
            }

            if (item_cnt != null) {
                _exec_item_script("on_item_enter", form, item_cnt, null, null);
            } else if (item != null) {
                _exec_item_script("on_item_enter", form, item.getParentContainer(), item, null);
            }

            // Offsets are negated for the renderer: a positive xx gives a transition from the
            // negative side.
            if (m_render != null) {
                m_render.queryNextForm(form, -xx, -yy, current);
            }
            onAfterFormChange();
            if (m_render != null) {
                m_render.queryFreeUnusedObjects();
            }
        }
        // Invalidated outside the render lock so the platform may redraw at once.
        m_platform.invalidateScreen();
    }

    /**
     * Full-screen popup at the origin, with popup type 0.
     */
    public synchronized void formPopup(cForm form) {
        formPopup(form, 0, 0, m_platform.getWidth(), m_platform.getHeight(), 0, 0, 0);
    }

    /**
     * Opens a form as a popup at (x, y) with size w by h. Nothing happens when the form is already
     * the top popup. The form is laid out again only when its size changes or it cannot reduce
     * size, and layout errors are logged, not thrown. Then on_open fires, the form is pushed onto
     * the popup stack, and the renderer is asked to animate it in.
     */
    public synchronized void formPopup(cForm form, int x, int y, int w, int h, int popup_type, int xx, int yy) {
        m_client.stopInput();
        cForm current = getPopupForm();
        // Reopening the current top popup is ignored, so repeated calls fire no extra on_open.
        if (current != form) {
            onBeforeFormChange();

            if (current != null) {
                {
                    cobjForm objForm = new cobjForm(form);
                    cScript script = current.getScripts().find("on_hide");
                    queryExecScript(form.getPage(), form, objForm, objForm, script);
                }
            }

            {
                if (form != null) {
                    if (form.getFocusedItem() == null) {
                        form.focusFirst();
                    }
                    form.m_bounds.x = x;
                    form.m_bounds.y = y;
                    // A popup that may shrink and keeps the same size keeps its previous layout,
                    // which saves a preprocess on reopening.
                    if (form.m_bounds.w != w || form.m_bounds.h != h || !form.canReduceSize()) {
                        try {
                            preprocessForm(form, x, y, w, h);
                        } catch (Throwable t) {
                            TRACE.error("formPopup->preprocessForm " + t.toString());
                        }
                    }
                    form.changedNew();
                }
            }

            // Type 0 ignores the caller's offsets and always uses xx 0 and yy -1 for
            // queryPopupForm.
            if (popup_type == 0) {
                yy = -1;
                xx = 0;
            }

            {
                _exec_item_script("on_open", form, null, null, null);
            }
            // Popups are never added with the stack flag set here.
            m_stackFormPopup.openForm(form, false);
            // The main form below is marked changed so the area under the popup is redrawn. This
            // needs a main form to exist.
            getMainForm().changedNew();

            // form activation
            if (m_render != null) {
                // The renderer gets the popup and the offsets decided above.
                m_render.queryPopupForm(form, xx, yy);
            }
            onAfterFormChange();

            if (m_render != null) {
                m_render.queryFreeUnusedObjects();
            }
            m_platform.invalidateScreen();
            form.setShown(true);
        }
    }

    /**
     * Clears main-stack forms as removeAllUntilLast decides for the given id.
     */
    @Override
    public void clearFormStack(String formid) {
        m_stackForms.removeAllUntilLast(formid);
    }

    /**
     * Closes the given popup, or the top one when null. Returns the popup count before closing, so
     * 0 means none was open.
     */
    @Override
    public int closePopup(cForm form) {
        int is_form = m_stackFormPopup.size();
        if (form != null) {
            m_stackFormPopup.closeForm(form);
        } else {
            m_stackFormPopup.closeForm();
        }
        return is_form;
    }

    /**
     * Script-facing close of every popup, with freeing and reloading both enabled.
     */
    @Override
    public int closePopups() {
        return closePopups(true, true);
    }

    /**
     * Clears the popup stack with the given flags and returns how many popups were open. formOpen
     * and formBack pass false for both flags.
     */
    public int closePopups(boolean free_all, boolean reload) {
        int is_form = m_stackFormPopup.size();
        m_stackFormPopup.clear(free_all, reload);
        return is_form;
    }

    /**
     * Starts native text input. Returns false when input is already active, or when the platform
     * call fails, in which case the input is cancelled and the error reported to the script. The
     * typed value arrives later through onInput, and a script blocks on it with inputWait.
     */
    @Override
    public boolean input(cScriptContext context, String custom_value, int input_max_size, String input_type, String caption_input, String info, String caption_ok, String caption_cancel, String menu_java_depended_item_id, String menu_form_id) {
        synchronized (m_syncInput) {
            // Only one native input may run at a time; a second request is refused, not queued.
            if (m_platform.isInput()) {
                return false;
            } else {
                // Reset so inputWait returns null unless onInput later stores a value.
                m_inputValue = null;
                // The optional menu form is resolved in the script's page. Its item id is passed
                // to the platform only when the form was found.
                m_inputMenu = findForm(context, menu_form_id);
                try {

                    m_platform.inputValue(this, custom_value, input_type, input_max_size, caption_input, info, caption_ok, caption_cancel, m_inputMenu != null && menu_java_depended_item_id != null ? menu_java_depended_item_id : null);

                } catch (Throwable t) {
                    t.printStackTrace();
                    context.error("[input] error in " + m_platform.getOsName() + " depended code"
                            + "default_value\n" + custom_value + "max_size\n" + input_max_size
                            + "type\n" + input_type
                            + "caption_name\n" + caption_input
                            + "caption_info\n" + info
                            + "caption_ok\n" + caption_ok
                            + "caption_cancel\n" + caption_cancel
                            + "menu_form_id\n" + menu_form_id
                            + "\n" + t.toString()
                    );
                    // The failed input is cancelled so isInput does not stay true, which would
                    // block inputWait.
                    m_platform.cancelInput();
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Reopens native input if still active. A registered menu form means a menu popup was shown by
     * onInputMenu, so the top popup is closed.
     */
    @Override
    public void inputRestore() {
        synchronized (m_syncInput) {
            if (m_platform.isInput()) {
                m_platform.restoreInput();
            }
        }
        // Checked outside m_syncInput so closePopup is not called while holding the input lock.
        if (m_inputMenu != null) {
            closePopup(null);
        }
    }

    /**
     * Ends native input with no value and brings the app UI back. Waiters are notified even when
     * no input was active, so a stuck inputWait re-checks.
     */
    @Override
    public void inputCancel() {
        synchronized (m_syncInput) {
            if (m_platform.isInput()) {
                m_inputValue = null;
                m_platform.cancelInput();
                m_platform.show();
            }
            m_syncInput.notifyAll();
        }
        // The menu popup opened by onInputMenu is closed after the input lock is released.
        if (m_inputMenu != null) {
            closePopup(null);
        }
    }

    /**
     * Inserts text into the active native input; ignored when none is active.
     */
    @Override
    public void inputInsert(String msg) {
        synchronized (m_syncInput) {
            if (m_platform.isInput()) {
                m_platform.insert(msg);
            }
        }
    }

    /**
     * Blocks the calling script thread while the platform reports input, then returns the stored
     * value, or null after a cancel.
     */
    @Override
    public String inputWait() {
        synchronized (m_syncInput) {
            // A loop rather than a single wait, so a wakeup that arrives while input is still
            // active waits again. Interruptions are printed and waiting continues.
            while (m_platform.isInput()) {
                try {
                    m_syncInput.wait();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return m_inputValue;
        }
    }

    /**
     * Shows the menu form registered by input as a full-screen popup, but only while native input
     * is active.
     */
    @Override
    public void onInputMenu() {
        synchronized (m_syncInput) {
            if (m_platform.isInput()) {
                cForm menudepended = m_inputMenu;
                if (menudepended != null) {
                    m_platform.show();
                    formPopup(menudepended);
                }
            }
        }
    }

    /**
     * Platform callback when native input ends. The menu is cleared; a cancel goes through
     * inputCancel, otherwise the value is stored and platform input ended. Then waiters are woken
     * so inputWait re-checks isInput.
     */
    @Override
    public void onInput(String v, boolean is_cancel) {
        synchronized (m_syncInput) {
            try {
                m_inputMenu = null;
                // inputCancel takes m_syncInput again; Java monitors are re-entrant, so the thread
                // already holding it continues.
                if (is_cancel) {
                    inputCancel();
                } else {
                    // Stored before the platform input ends, so a waiter woken afterwards reads
                    // the new value.
                    m_inputValue = v;
                    m_platform.cancelInput();
                }
                m_syncInput.notifyAll();

            } catch (Throwable t) {
                t.printStackTrace();
            }
            m_inputMenu = null;
        }
    }
    /**
     * Result of the last native input, read by inputWait; null after a cancel.
     */
    private String m_inputValue;
    /**
     * Menu form offered during native input, set by input and cleared when the input ends.
     */
    private cForm m_inputMenu;

    /**
     * Stops the platform; the view's own queues are closed separately by close().
     */
    @Override
    public void queryExit() {
        m_platform.stop();
    }

    /**
     * Sends a page request as a type-3 packet. Fields: app name, screen width and height, view id,
     * view rectangle, requested page, pair count, then one name and value per pair, where a null
     * value becomes an empty string. params2 must be at least as long as params.
     */
    @Override
    public void serverRequest(cScriptContext context, String req_page, String[] params, String[] params2) throws Throwable {
        // client protocol packet
        ByteArrayOutputStream fbuf = new ByteArrayOutputStream();
        // DataOutputStream.writeShort writes only the low 16 bits, so sizes and coordinates must
        // fit in 16 bits to arrive intact.
        DataOutputStream out = new DataOutputStream(fbuf);
        out.writeUTF(context.getAppName());
        out.writeShort(getScreenWidth());
        out.writeShort(getScreenHeight());

        // FORM DATA
        out.writeUTF(getViewId());
        // The view rectangle set by setLocation or updateCoords goes with every request.
        out.writeShort(getViewX());
        out.writeShort(getViewY());
        out.writeShort(getViewW());
        out.writeShort(getViewH());

        out.writeUTF(req_page);

        // The count comes from params, so extra entries in params2 are not sent.
        out.writeShort(params.length);

        for (int i = 0; i < params.length; i++) {
            out.writeUTF(params[i]);
            // writeUTF throws for strings whose encoded form exceeds 65535 bytes, which aborts the
            // request.
            out.writeUTF(params2[i] == null ? "" : params2[i]);
        }

        byte[] buf = fbuf.toByteArray();
        fbuf.reset();
        // The packet bytes are handed to the transport through querySendFile.
        querySendFile(new cFile(3, buf));

        // A "$cancel" request also tells the file cache to drop its pending loads.
        if (req_page.equals("$cancel")) {
            m_fileCache.onCancel();
        }
    }

    /**
     * wait x ticks in script
     */
    @Override
    public void sleepTicks(int ticks) {
        // Waits a number of client ticks. The target tick is fixed up front: at tick 100 with
        // ticks 3 it waits until tick 103. Zero or negative ticks return after the yield. It also
        // returns early once the view or platform stops.
        int endtick = m_client.getTick() + ticks;
        Thread.yield();
        // waitForTick blocks until the next tick, so the loop checks once per tick.
        while (isRunning() && m_client.getTick() < endtick) {
            m_client.waitForTick();
        }
    }

    /**
     * Focus callbacks forward to the event dispatcher; the previous item and container are not
     * passed on to scripts.
     */
    @Override
    public void onContainerEnter(cContainer cnt, cItem item_old, cContainer container_old) {
        _exec_item_script("on_item_enter", cnt.getForm(), cnt, null, null);
    }

    @Override
    public void onContainerExit(cContainer cnt) {
        _exec_item_script("on_item_exit", cnt.getForm(), cnt, null, null);
    }

    @Override
    public void onItemEnter(cItem item, cItem item_old, cContainer container_old) {
        _exec_item_script("on_item_enter", item.getForm(), item.getParentContainer(), item, null);
    }

    @Override
    public void onItemExit(cItem item) {
        _exec_item_script("on_item_exit", item.getForm(), item.getParentContainer(), item, null);
    }

    /**
     * Makes room in a container before an insert at index, so that the insert leaves fewer than
     * max items. Items are removed from the end opposite the insert. Returns whether focus should
     * move to the new item: true when nothing is focused, when inserting at the front while the
     * first visible item has focus, or when inserting at or after the last visible position while
     * the last visible item has focus.
     */
    public boolean limitItemCount(cContainer container, int index, int max) {
        // Visible count and focused index are read before any removal, so the refocus decision
        // describes the container as the user saw it.
        int visible = container.getVisibleCount();
        cItem focused = container.getFocusedItem();
        int focusedIndex;
        if (focused == null) {
            focusedIndex = -1;
        } else {
            focusedIndex = focused.getVisibleIndex();
        }
        // refill when nothing is focused or the focus sits at the edge where the item goes
        boolean rerefill = focused == null || (index == 0 && focusedIndex == 0)
                || (index >= visible - 1 && focusedIndex == visible - 1);
        // True when the insert lands past the middle of the item count; the oldest items at the
        // front are then removed.
        boolean is_next;

        // A max of zero or less means no limit: nothing is removed, but the refocus answer still
        // holds.
        if (max <= 0) {
            return rerefill;
        }
        // Example: 10 items, max 10, insert at 9, focus on visible item 3. 9 is more than 5, so
        // is_next is set; refocus is false, so item 0 (not the focused one) is removed, leaving 9
        // items, and the insert brings it back to 10.
        if (index > container.getItemCount() / 2) {
            is_next = true;
        } else {
            is_next = false;
        }
        if (is_next) {
            int count = container.getItemCount();
            // Keeps removing while the count has not dropped below max. ii is not advanced after a
            // removal, because the next item shifts into that slot.
            for (int ii = 0; count >= max; ) {
                // When refocusing, the old focus does not matter, so the front item is removed
                // without checking it.
                if (rerefill) {
                    container.remove(0); // asc
                    count--;
                    continue;
                } else {
                    // Skips the focused item so the user's selection survives the trimming.
                    // Running out of items returns at once.
                    for (; ; ii++) {
                        if (ii >= container.getItemCount()) {
                            return rerefill;
                        }
                        if (container.getItem(ii) != focused) {
                            container.remove(ii);
                            count--;
                            break;
                        }
                    }
                }
            }
        } else {
            // Trimming from the back for inserts in the first half.
            int count = container.getItemCount();
            for (int ii = count - 1; count >= max; ) {
                if (rerefill) {
                    // Removes the last item by decrementing count first.
                    container.remove(--count); // desc
                    continue;
                } else {
                    // Scans downwards from the end, skipping the focused item.
                    for (; ; ii--) {
                        if (ii < 0) {
                            return rerefill;
                        }
                        if (container.getItem(ii) != focused) {
                            container.remove(ii);
                            count--;
                            // Steps past the slot just emptied, so the next removal looks one item
                            // further down.
                            ii--;
                            break;
                        }
                    }
                }
            }
        }
        return rerefill;
    }

    /**
     * Inserts a copy of an item into a container at a raw index, trimming to max_items first. If
     * the trim said so, the copy takes the focus. Otherwise the top container scrolls by however
     * far the focused item moved in the layout, so it stays put on screen. Returns the copy.
     */
    @Override
    public cItem containerItemCopyTo(cScriptContext context, cItem item, cContainer container, int index, int max_items, boolean rerefill) {
        synchronized (m_syncRender) {
            cItem focused = null;
            cContainer tcontainer = container.getTopContainer();
            // Cell position of the focused item before the change, used below to measure how far
            // the re-layout moved it.
            int fx = 0, fy = 0;
            if (tcontainer != null) {
                focused = tcontainer.getFocusedDeep();
                if (focused != null) {
                    fx = focused.getTopContainerCellX(0);
                    fy = focused.getTopContainerCellY(0);
                }
            }
            // Must run before the insert so the visible indices it compares are the ones before
            // the insert.
            boolean refocus = limitItemCount(container, index, max_items);

            // The copy is built with this view's engine, so its scripts are bound to the engine
            // running this view.
            cItem copy = item.makeCopy(m_engine);
            container.insert(copy, index);
            try {
                repreprocessContainer(container);
            } catch (Throwable t) {
                context.error("[containerItemCopyTo] reprocess container\nitem: " + item + "\ncontainer: " + container + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
            }
            // The copy is focused directly when its container already has focus, otherwise through
            // focusItem so the container's inner focus moves too.
            if (refocus) {
                if (container.isFocused()) {
                    copy.focus();
                } else {
                    container.focusItem(copy);
                }
            } else if (tcontainer != null) {
                // Scroll compensation: a move from cell y 200 to 260 (an item inserted above it)
                // becomes moveScroll(0, 60), so the focused item stays where it was on screen.
                cItem cur_focused = tcontainer.getFocusedDeep();
                if (focused != null && cur_focused == focused) {
                    int new_x = focused.getTopContainerCellX(0),
                            new_y = focused.getTopContainerCellY(0);
                    // No scroll when the focused item did not move or focus changed during the
                    // re-layout.
                    if (new_x != fx || new_y != fy) {
                        tcontainer.moveScroll(new_x - fx, new_y - fy);
                    }
                }
                tcontainer.fixScroll();
            }
            return copy;
        }
    }

    /**
     * Moves an item into a container at a visible index, from whatever container held it. Focus
     * positions are recorded in both the source and target top containers. The source is re-laid
     * out after removal, the target after the trim and insert, and each top container then scrolls
     * to keep its focused item in place.
     */
    @Override
    public void containerItemMoveTo(cScriptContext context, cItem item, cContainer container, int index, int max_items, boolean rerefill) {
        synchronized (m_syncRender) {
            // The script gives a visible index; hidden items make the raw index larger, so it is
            // converted before inserting.
            index = container.fromVisibleIndex(index);

            cContainer first_top = null;
            cItem first_focused = null;
            int first_fx = 0, first_fy = 0;
            // The source top container is read before the item leaves it.
            first_top = item.getTopContainer();
            if (first_top != null) {
                first_focused = first_top.getFocusedDeep();
                if (first_focused != null) {
                    first_fx = first_focused.getTopContainerCellX(0);
                    first_fy = first_focused.getTopContainerCellY(0);
                }
            }
            // The target top container's focus is captured too, since it scrolls separately when
            // different from the source.
            cContainer last_top = container.getTopContainer();
            cItem last_focused = last_top.getFocusedDeep();
            int last_fx = 0, last_fy = 0;
            if (last_focused != null) {
                last_fx = last_focused.getTopContainerCellX(0);
                last_fy = last_focused.getTopContainerCellY(0);
            }

            // An item with no parent is only inserted.
            cContainer container_from = item.getParentContainer();
            if (container_from != null) {
                container_from.remove(item);
                try {
                    repreprocessContainer(container_from);
                } catch (Throwable t) {
                    context.error("[containerItemMoveTo] reprocess source container\nitem: " + item + "\ncontainer: " + container + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
                }
            }
            // Trimming runs after the removal from the source, so moving within one container does
            // not count the item twice.
            boolean refocus = limitItemCount(container, index, max_items);
            container.insert(item, index);
            try {
                repreprocessContainer(container);
            } catch (Throwable t) {
                context.error("[containerItemMoveTo] reprocess target container\nitem: " + item + "\ncontainer: " + container + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
            }

            // When the moved item was the focused one and stays in the same top container, focus
            // is renewed on it and scrolled into view, not compensated.
            if (refocus) {
                if (container.isFocused()) {
                    item.focus();
                } else {
                    container.focusItem(item);
                }
            } else if (first_top == last_top && first_focused == item) {
                first_focused.focus(); // automatic scrolling to item
                first_top.makeFocusVisible();
            } else if (first_top != null) {
                // Otherwise the source top container scrolls by the focused item's shift, then
                // clamps.
                cItem cur_focused = first_top.getFocusedDeep();
                if (first_focused != null && cur_focused == first_focused) {
                    int new_x = first_focused.getTopContainerCellX(0),
                            new_y = first_focused.getTopContainerCellY(0);
                    if (new_x != first_fx || new_y != first_fy) {
                        first_top.moveScroll(new_x - first_fx, new_y - first_fy);
                    }
                }
                first_top.fixScroll();
            }
            // A different target top container gets its own compensation, measured from the focus
            // it had before the move.
            if (first_top != last_top) {
                cItem cur_focused = last_top.getFocusedDeep();
                if (last_focused != null && cur_focused == last_focused) {
                    int new_x = last_focused.getTopContainerCellX(0),
                            new_y = last_focused.getTopContainerCellY(0);
                    if (new_x != last_fx || new_y != last_fy) {
                        last_top.moveScroll(new_x - last_fx, new_y - last_fy);
                    }
                }
                last_top.fixScroll();
            }

        }
    }

    /**
     * Removes one item from its parent container. Preprocessor data is released first, the
     * container is re-laid out, and the top container scrolls to keep its focused item in place.
     * Last, the item's resource is detached and released. An item without a parent is left
     * untouched.
     */
    @Override
    public void containerItemRemove(cScriptContext context, cItem item) {

        synchronized (m_syncRender) {
            int fx = 0, fy = 0;
            cContainer container = item.getParentContainer();

            // Everything, including the resource release, happens only when the item has a parent
            // container.
            if (container != null) {
                cContainer top = item.getTopContainer();
                cItem focused = null;
                focused = top.getFocusedDeep();
                if (focused != null) {
                    fx = focused.getTopContainerCellX(0);
                    fy = focused.getTopContainerCellY(0);
                }
                // Released before removal, while the item is still linked into the layout.
                release(item);
                container.remove(item);
                try {
                    repreprocessContainer(container);
                } catch (Throwable t) {
                    context.error("[containerItemRemove] reprocess container\nitem: " + item + "\n" + t.toString());
                }
                // The item's own container is clamped before the top container is compensated and
                // clamped.
                container.fixScroll();

                cItem cur_focused = top.getFocusedDeep();
                if (focused != null && cur_focused == focused) {
                    int new_x = focused.getTopContainerCellX(0),
                            new_y = focused.getTopContainerCellY(0);
                    if (new_x != fx || new_y != fy) {
                        top.moveScroll(new_x - fx, new_y - fy);
                    }
                }
                top.fixScroll();
                {
                    // The field is cleared before release, so the item no longer refers to a
                    // released resource.
                    IResource r = item.m_resource;
                    item.m_resource = null;
                    if (r != null) {
                        r.release();
                    }
                }
            }
        }

    }

    /**
     * Focuses a container and scrolls its focus into view; returns false only for null.
     */
    @Override
    public boolean containerFocus(cScriptContext context, cContainer container) {
        if (container == null) {
            return false;
        } else {
            synchronized (m_syncRender) {
                container.focus();
                container.makeFocusVisible();
            }
            return true;
        }
    }

    /**
     * Moves focus to the previous container of the form; the lock flag is passed on to the
     * container list. A null form does nothing.
     */
    @Override
    public void containerFocusPrev(cScriptContext context, boolean lock, cForm form) {
        if (form != null) {
            synchronized (m_syncRender) {
                form.getContainers().focusPrevContainer(lock);
            }
        }
    }

    /**
     * Forward counterpart of containerFocusPrev.
     */
    @Override
    public void containerFocusNext(cScriptContext context, boolean lock, cForm form) {
        if (form != null) {
            synchronized (m_syncRender) {
                form.getContainers().focusNextContainer(lock);
            }
        }
    }

    /**
     * Copies every item of one container into another at a visible index, in source order. Returns
     * how many were copied. The target's top container scrolls to keep its focused item in place.
     */
    @Override
    public int containerItemsCopyTo(cScriptContext context, cContainer cnt_source, cContainer cnt_target, int index, int max_items, boolean rerefill) {
        synchronized (m_syncRender) {
            int fx = 0, fy = 0;
            cContainer top = cnt_target.getTopContainer();
            cItem focused = top.getFocusedDeep();
            if (focused != null) {
                fx = focused.getTopContainerCellX(0);
                fy = focused.getTopContainerCellY(0);
            }

            // Visible index converted to a raw index, as in containerItemMoveTo.
            index = cnt_target.fromVisibleIndex(index);
            int changed = 0;
            int count = cnt_source.getItemCount();
            // At or past the end, copies are appended in order.
            if (index >= cnt_target.getItemCount()) {
                for (int i = 0; i < count; i++) {
                    changed++;
                    cnt_target.add(cnt_source.getItem(i).makeCopy(m_engine));
                }
            } else {
                // Otherwise copies are inserted at the same index from last to first. Example:
                // source [a,b,c] into [x,y] at 1 gives c, then b, then a at index 1, that is
                // [x,a,b,c,y].
                for (int i = count - 1; i >= 0; i--) {
                    changed++;
                    cnt_target.insert(cnt_source.getItem(i).makeCopy(m_engine), index);
                }
            }
            try {
                repreprocessContainer(cnt_target);
            } catch (Throwable t) {
                context.error("[containerItemsCopyTo] reprocess container\ncontainer_from: " + cnt_source + "\ncontainer_to: " + cnt_target + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
            }
            cItem cur_focused = top.getFocusedDeep();
            if (focused != null && cur_focused == focused) {
                int new_x = focused.getTopContainerCellX(0),
                        new_y = focused.getTopContainerCellY(0);
                if (new_x != fx || new_y != fy) {
                    top.moveScroll(new_x - fx, new_y - fy);
                }
            }
            top.fixScroll();
            return changed;
        }
    }

    /**
     * Moves every item of one container into another at a visible index, keeping their order, and
     * returns how many moved. Both top containers record their focus positions first, so each can
     * be compensated afterwards.
     */
    @Override
    public int containerItemsMoveTo(cScriptContext context, cContainer cnt_source, cContainer cnt_target, int index, int max_items, boolean rerefill) {
        synchronized (m_syncRender) {
            int first_fx = 0, first_fy = 0;
            cContainer first_top = cnt_source.getTopContainer();
            cItem first_focused = first_top.getFocusedDeep();
            if (first_focused != null) {
                first_fx = first_focused.getTopContainerCellX(0);
                first_fy = first_focused.getTopContainerCellY(0);
            }
            int last_fx = 0, last_fy = 0;
            cContainer last_top = cnt_target.getTopContainer();
            cItem last_focused = last_top.getFocusedDeep();
            if (last_focused != null) {
                last_fx = last_focused.getTopContainerCellX(0);
                last_fy = last_focused.getTopContainerCellY(0);
            }

            // Converted before the loops, so the index is for the target as it was before the
            // move.
            index = cnt_target.fromVisibleIndex(index);
            cItem item;
            int changed = 0,
                    count = cnt_source.getItemCount();
            // Appending always takes the current first source item, since each removal shifts the
            // rest forward.
            if (index >= cnt_target.getItemCount()) {
                for (int i = 0; i < count; i++) {
                    changed++;
                    // The item is read before removal so it can be added to the target.
                    item = cnt_source.getItem(0);
                    cnt_source.remove(0);
                    cnt_target.add(item);
                }
            } else {
                // Inserting walks the source backwards at a fixed target index, which keeps the
                // source order, as in containerItemsCopyTo.
                for (int i = count - 1; i >= 0; i--) {
                    changed++;
                    item = cnt_source.getItem(i);
                    cnt_source.remove(i);
                    cnt_target.insert(item, index);
                }
            }

            // The source is re-laid out and its top container compensated first.
            try {
                repreprocessContainer(cnt_source);
            } catch (Throwable t) {
                context.error("[containerItemsMoveTo] reprocess source container\ncontainer_from: " + cnt_source + "\ncontainer_to: " + cnt_target + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
            }

            cItem cur_focused = first_top.getFocusedDeep();
            if (first_focused != null && cur_focused == first_focused) {
                int new_x = first_focused.getTopContainerCellX(0),
                        new_y = first_focused.getTopContainerCellY(0);
                if (new_x != first_fx || new_y != first_fy) {
                    first_top.moveScroll(new_x - first_fx, new_y - first_fy);
                }
            }
            first_top.fixScroll();
            // The target is re-laid out and compensated in this branch, when its top container
            // differs from the source's.
            if (first_top != last_top) {
                try {
                    repreprocessContainer(cnt_target);
                } catch (Throwable t) {
                    context.error("[containerItemsMoveTo] reprocess target container\ncontainer_from: " + cnt_source + "\ncontainer_to: " + cnt_target + "\nindex_to: " + index + "\nmax_items: " + max_items + "\nauto_focus: " + rerefill + "\n" + t.toString());
                }
                cur_focused = last_top.getFocusedDeep();
                if (last_focused != null && cur_focused == last_focused) {
                    int new_x = last_focused.getTopContainerCellX(0),
                            new_y = last_focused.getTopContainerCellY(0);
                    if (new_x != last_fx || new_y != last_fy) {
                        last_top.moveScroll(new_x - last_fx, new_y - last_fy);
                    }
                }
                last_top.fixScroll();
            }
            return changed;
        }
    }

    /**
     * Empties a container after releasing its preprocessor data, re-lays it out, clamps its
     * scroll, and returns how many items it held.
     */
    @Override
    public int containerItemsRemoveAll(cScriptContext context, cContainer container) {
        synchronized (m_syncRender) {
            int changed = container.getItemCount();
            // Released before removeAll while the items are still attached.
            release(container);
            container.removeAll();
            try {
                repreprocessContainer(container);
            } catch (Throwable t) {
                context.error("[containerItemsMoveTo] reprocess target container\ncontainer: " + container + "\n" + t.toString());
            }
            container.fixScroll();
            return changed;
        }
    }

    /**
     * Removes items si through ei, both inclusive, after clamping both to the valid range. Returns
     * how many were removed: 0 for an empty container or for si greater than ei.
     */
    @Override
    public int containerItemsRemoveRange(cScriptContext context, cContainer cnt, int si, int ei) {
        synchronized (m_syncRender) {
            int changed = 0;
            int count = cnt.getItemCount();
            // An empty container skips all work, including the clamping, which would get a
            // negative upper bound.
            if (count > 0) {
                // Example: 5 items, si -2 and ei 7 become 0 and 4, so all 5 items go.
                si = U.ensureRange(si, 0, count - 1);
                ei = U.ensureRange(ei, 0, count - 1);
                int fx = 0, fy = 0;
                cItem focused;
                cContainer top = cnt.getTopContainer();
                focused = top.getFocusedDeep();
                if (focused != null) {
                    fx = focused.getTopContainerCellX(0);
                    fy = focused.getTopContainerCellY(0);
                }

                // Every pass removes at index si, because each removal shifts the next item into
                // that slot.
                for (int i = si; i <= ei; i++) {
                    changed++;
                    // Each item is released before it is removed, as in containerItemRemove.
                    release(cnt.getItem(si));
                    cnt.remove(si);
                }
                try {
                    repreprocessContainer(cnt);
                } catch (Throwable t) {
                    context.error("[containerItemsRemoveRange] reprocess target container\ncontainer: " + cnt + "\nindex_from: " + si + "\nindex_to: " + ei + "\n" + t.toString());
                }
                cItem cur_focused = top.getFocusedDeep();
                if (focused != null && cur_focused == focused) {
                    int new_x = focused.getTopContainerCellX(0),
                            new_y = focused.getTopContainerCellY(0);
                    if (new_x != fx || new_y != fy) {
                        top.moveScroll(new_x - fx, new_y - fy);
                    }
                }
                top.fixScroll();
            }
            return changed;
        }
    }

    /**
     * execute selected container item
     */
    @Override
    public boolean execContainerSelection(cScriptContext context, cContainer cnt) {
        // Stops any key repeat first, so a held key does not repeat the selection.
        release_cmds();
        cItem item = cnt.getFocusedDeep();
        // With nothing focused the click goes to the container itself.
        if (item == null) {
            return _exec_item_script("on_click", cnt.getForm(), cnt, null, null);
        }
        // An item that owns a child container passes the click to that container, as the other
        // dispatchers do.
        if (item.hasChildContainer()) {
            return _exec_item_script("on_click", item.getForm(), item.getChildContainer(), null, null);
        } else {
            return _exec_item_script("on_click", item.getForm(), item.getParentContainer(), item, null);
        }
    }
    /**
     * Set by inputLock, cleared by inputUnlock. While set, pointer handlers, key and character
     * presses, and _cmdQuery ignore input.
     */
    private boolean m_inputLocked;

    /**
     * Locks input for a script that asked for it. It also drops queued commands and every repeat
     * state, so nothing typed before the lock runs after it.
     */
    @Override
    public void inputLock() {
        release_cmds();
        // m_syncCmds guards the queue, so clearing m_cmdCount here cannot race with _cmdQuery
        // appending.
        synchronized (m_syncCmds) {
            m_inputLocked = true;
            m_cmdCount = 0;
            m_repeatCmd = 0;
            m_repeatCmdCounter = 0;
            m_repeatCmdTime = 0;
            TRACE.trace("input locked");
        }
    }

    /**
     * Unlocked without a monitor; the flag is read without locks elsewhere too.
     */
    @Override
    public void inputUnlock() {
        m_inputLocked = false;
        TRACE.trace("input unlocked");
    }

    /**
     * Hands a share request to the platform. A failure is reported to the script and gives false.
     */
    @Override
    public boolean shareMsg(cScriptContext context, String type, String value1, String value2, String value3) {
        boolean ok = false;
        try {
            // Key repeat is stopped before the platform UI may take over, so a held key does not
            // repeat afterwards.
            release_cmds();
            ok = m_platform.shareMsg(context, type, value1, value2, value3);
        } catch (Throwable t) {
            context.error("[share msg error] caption: " + type + " msg_title: " + value1 + " msg_text:" + value2 + " msg_mime_type:" + value3 + " " + t);

            t.printStackTrace();
        }
        return ok;
    }

    /**
     * Opens a URL through the platform; true when the call returned, false after a reported error.
     */
    @Override
    public boolean queryOpenUrl(cScriptContext context, String url) {
        boolean ok = false;
        try {
            release_cmds();
            m_platform.openUrl(url);
            ok = true;
        } catch (Throwable t) {
            context.error("[open url]\nurl: " + url + "\n" + t);

            t.printStackTrace();
        }
        return ok;

    }

    /**
     * Looks a variable up in the context's page and then its master chain, with the same stop
     * rules as findForm. A variable that is not found is reported to the script as unknown and
     * null is returned.
     */
    @Override
    public cVariant findVar(cScriptContext context, String name) {
        cVariant var = null;
        if (context != null) {
            cPage page = context.getPage();
            if (page != null) {
                var = page.getVars().findByVisibility(name, 2);
                while (var == null) {
                    page = page.getMasterPage();
                    if (page == null || page == context.getPage()) {
                        break;
                    }
                    var = page.getVars().findByVisibility(name, 2);
                }
            }
        }
        if (var == null) {
            context.error("unknown variable " + name);
        }
        return var;

    }

    // NEIGHBOURS
    @Override
    public cItem formItemNeighbour(cScriptContext context, cItem item, int offset, boolean limited) {
        // Returns the item offset positions away from the given one in its parent container. An
        // offset of 0 returns the item as given, even null. A null item, a missing parent or an
        // item that is not visible gives null.
        if (offset == 0) {
            return item;
        }
        if (item == null) {
            item = null;
        } else {
            cContainer par = item.getParentContainer();
            if (par == null) {
                item = null;
            } else {
                // The start is the item's visible index, while the result is read by raw index
                // from getItem.
                int index = par.visibleIndexOf(item);
                if (index == -1) {
                    item = null;
                } else {
                    int search_index = index + offset;
                    // In range, the neighbour is returned directly. Out of range, limited mode
                    // folds the index back into range with U.cutPeriod, and unlimited mode gives
                    // null.
                    if (U.isValidIndex(search_index, par.getItemCount())) {
                        item = par.getItem(search_index);
                    } else {
                        if (limited) {
                            item = par.getItem(U.cutPeriod(search_index, par.getItemCount()));
                        } else {
                            item = null;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Grid neighbour: the item's column and row are moved by offsetx and offsety. Zero offsets
     * return the item unchanged, and a missing parent or an invisible item gives null.
     */
    @Override
    public cItem formItemNeighbour2(cScriptContext context, cItem item, int offsetx, int offsety, boolean limited) {
        if (offsetx == 0 && offsety == 0) {
            return item;
        }
        if (item == null) {
            item = null;
        } else {
            cContainer par = item.getParentContainer();
            if (par == null) {
                item = null;
            } else {
                int index = par.visibleIndexOf(item);
                if (index == -1) {
                    item = null;
                } else {
                    // Column and row come from the item's visible index, so hidden items take no
                    // grid cells.
                    int xx = par.getCellCol(index), yy = par.getCellRow(index);
                    xx += offsetx;
                    yy += offsety;
                    int i = par.getCellIndex(xx, yy);

                    // In limited mode column and row are each folded by U.cutPeriod. A cell that
                    // is still invalid, such as a gap in a partly filled last row, falls back to
                    // the last item.
                    if (limited) {
                        xx = U.cutPeriod(xx, par.getColCount());
                        yy = U.cutPeriod(yy, par.getRowCount());
                        i = par.getCellIndex(xx, yy);
                        if (!U.isValidIndex(xx, par.getColCount()) || !U.isValidIndex(yy, par.getRowCount()) || !U.isValidIndex(i, par.getItemCount())) {
                            item = par.getItem(par.getItemCount() - 1);
                        } else {
                            item = par.getItem(i);
                        }
                    } else {
                        // In unlimited mode any cell outside the grid or beyond the item count
                        // gives null.
                        if (U.isValidIndex(xx, par.getColCount()) && U.isValidIndex(yy, par.getRowCount()) && U.isValidIndex(i, par.getItemCount())) {
                            item = par.getItem(i);
                        } else {
                            item = null;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Jumps to an edge of the item's grid. An offset equal to DIRX_NEXT moves that coordinate to
     * 0, DIRX_BACK moves it to the last column or row, and other non-zero offsets leave it. A null
     * item gives null, and zero offsets return the item.
     */
    @Override
    public cItem formLimitItem(cScriptContext context, cItem item, int offsetx, int offsety) {
        int xx, yy, ii = 0;
        if (item == null) {
            return null;
        }
        if (offsetx == 0 && offsety == 0) {
            return item;
        }
        {
            cContainer par = item.getParentContainer();
            if (par == null) {
                item = null;
            } else {
                ii = par.visibleIndexOf(item);
                if (ii == -1) {
                    item = null;
                } else {
                    xx = par.getCellCol(ii);
                    yy = par.getCellRow(ii);
                    if (offsetx == DIRX_NEXT) {
                        xx = 0;
                    } else if (offsetx == DIRX_BACK) {
                        xx = par.getColCount() - 1;
                    }
                    if (offsety == DIRX_NEXT) {
                        yy = 0;
                    } else if (offsety == DIRX_BACK) {
                        yy = par.getRowCount() - 1;
                    }
                    ii = par.getCellIndex(xx, yy);
                    // A cell past the item count, as in a partly filled last row, falls back to
                    // the last visible item.
                    if (U.isValidIndex(ii, par.getItemCount())) {
                        item = par.getVisibleItem(ii);
                    } else {
                        item = par.getVisibleItem(par.getVisibleCount() - 1);
                    }

                }
            }
        }
        return item;
    }

    /**
     * Focuses an item, or its child container when it has one, and scrolls it into view. Returns
     * false only for null.
     */
    @Override
    public boolean formItemFocus(cScriptContext context, cItem item) {

        if (item != null) {
            synchronized (m_syncRender) {
                if (item.hasChildContainer()) {
                    item.getChildContainer().focus();
                } else {
                    item.focus();
                }
                item.makeVisible(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Passes straight to the platform and returns its answer.
     */
    @Override
    public boolean sendSms(String number, String msg) {
        return m_platform.sendSms(number, msg);
    }

    /**
     * Returns the text unchanged.
     */
    @Override
    public cVariant preprocessString(cVariant text) {
        return text;
    }

    /**
     * The lock currently shared with the renderer; it changes when setRender is called.
     */
    @Override
    public Object getRenderSyncObject() {
        return m_syncRender;
    }

    /**
     * Closes the client transport.
     */
    @Override
    public void disconnect() {
        m_client.closeTransport();
    }

    /**
     * Runs a named event for an item as if the user triggered it, bubbling upward. Items owning a
     * child container start from that container. The item must not be null.
     */
    @Override
    public boolean runObjectScript(cScriptContext context, String name, cForm form, cContainer container, cItem item, cVariants args) {
        boolean ok;
        if (item.hasChildContainer()) {
            ok = _exec_item_script(name, form, item.getChildContainer(), null, args);
        } else {
            ok = _exec_item_script(name, form, container, item, args);
        }
        return ok;
    }

    /**
     * Runs a named event on the focused form's focused item, or on its child container. Returns
     * false when there is no form or no focused item.
     */
    private boolean _exec_item_script(String name, cVariants args) {
        boolean ok = false;
        cForm form = getFormFocused();

        if (form != null) {
            // Used by key commands, which always act on the focused item rather than a picked one.
            cItem item = form.getFocusedItem();

            if (item != null) {
                if (item.hasChildContainer()) {
                    ok = _exec_item_script(name, item.getForm(), item.getChildContainer(), null, args);
                } else {
                    ok = _exec_item_script(name, item.getForm(), item.getParentContainer(), item, args);
                }
            }

        }
        return ok;
    }

    /**
     * Bubbles a named event upward: from the item to its container, to that container's parent
     * item, and so on to the top, then to the form. Each script found is queued, and bubbling
     * stops at the first one whose predicted result has int value 1. Example, for an item in
     * container C that belongs to item P in top container T: item, C, P, T, form.
     */
    private boolean _exec_item_script(String name, cForm form, cContainer container, cItem item, cVariants args) {
        // on_click gets special rules: disabled targets ignore it, and an unclaimed click toggles
        // the item's checked state.
        boolean remove_modifiers = name.equals("on_click");
        cContainer cnt;
        cItem itm;
        cPage page = form.getPage();
        // The original target becomes the sender for every script on the path, while each script's
        // owner is the level where it was found.
        IScriptObj obj = null;

        // A disabled item, even one disabled through an ancestor, swallows the click without
        // running any script.
        if (item != null) {
            if (remove_modifiers && !item.isEnabledRecursive()) {
                return false;
            }
            obj = new cobjItem(item);
        } else if (container != null) {
            if (remove_modifiers && !container.isEnabledRecursive()) {
                return false;
            }
            obj = new cobjContainer(container);
        } else if (form != null) {
            obj = new cobjForm(form);
        }
        itm = item;
        cnt = container;

        // walk up through items and containers; a script returning 1 stops the event
        while (itm != null || cnt != null) {
            // The item level runs first, then control moves to the item's parent container.
            if (itm != null) {
                cScript script = itm.getScripts().find(name);
                if (script != null) {
                    try {
                        cVariant v = runScript(page, form, obj, new cobjItem(itm), script, args);
                        // The result is the value runScript predicts from the auto-result flag, so
                        // the script's own return value cannot stop bubbling.
                        if (v.getInt(null) == 1) {
                            return true;
                        }
                    } catch (Throwable t) {
                    }
                }
                // After an item, its parent container is checked next; a top-level item gives null
                // and ends the walk.
                cnt = itm.getParentContainer();
            }
            // No container above means the walk has reached the top; only the form remains.
            if (cnt == null) {
                break;
            }
            cScript script = cnt.getScripts().find(name);
            if (script != null) {
                try {
                    cVariant v = runScript(page, form, obj, new cobjContainer(cnt), script, args);
                    if (v.getInt(null) == 1) {
                        return true;
                    }
                } catch (Throwable t) {
                }
            }
            // Climbs to the item that owns this container. cnt is cleared so the next pass checks
            // that item before its container.
            itm = cnt.getParentItem();
            cnt = null;
        }
        // The form is checked last.
        if (form != null) {
            cScript script = form.getScripts().find(name);
            if (script != null) {
                try {
                    cVariant v = runScript(page, form, obj, new cobjForm(form), script, args);
                    if (v.getInt(null) == 1) {
                        return true;
                    }
                } catch (Throwable t) {
                }
            }
        }
        // A click claimed by no script flips the item's checked state. setItemCheckedFlag then
        // handles check and radio rules and fires on_checked or on_unchecked.
        if (remove_modifiers && item != null) {
            setItemCheckedFlag(item, !item.isCheckedState(), null);
        }
        return false;
    }

    /**
     * Hands a packet to the client's transport.
     */
    private void querySendFile(cFile file) {
        m_client.getTransport().sendFile(file);
    }

    /**
     * Resets the client's key states and stops the current repeat. Commands already queued stay
     * queued and the repeat counter is left as it is.
     */
    public void release_cmds() {
        m_client.resetKeyStates();
        synchronized (this) {
            m_repeatCmd = 0;
            m_repeatCmdTime = 0;
        }
    }

    /**
     * Closes whatever is on top: the top popup if one exists (result 2), otherwise the top main
     * form when at least two are stacked (result 1). A single main form is never popped, and that
     * case gives 0.
     */
    private int _navMoveBack() {
        synchronized (this) {
            int r = 2;
            if (getPopupForm() != null) {
                m_stackFormPopup.closeForm();
            } else {
                if (m_stackForms.size() >= 2) {
                    m_stackForms.closeForm();
                    r = 1;
                } else {
                    r = 0;
                }
            }
            return r;
        }
    }

    /**
     * Reads a failure notice: a short slot index and an int resource id, which the file cache uses
     * to fail that pending load. Read errors are printed and the notice is dropped.
     */
    void onReceivedFileFail(DataInputStream stream, cClient client) {
        try {
            short index = stream.readShort();
            int rid = stream.readInt();

            m_fileCache.onLoadedContentFail(index, rid);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a delivered file: short slot index, int resource id, int version, unsigned 16-bit
     * width and height, a byte array read by U.readByteArrayD, and an unsigned byte of flags. The
     * resulting cache item goes to the file cache under the slot index.
     */
    void onReceivedFile(DataInputStream stream, cClient client) {
        try {
            short index = stream.readShort();
            int rid = stream.readInt();

            int version = stream.readInt();
            int w = stream.readUnsignedShort();
            int h = stream.readUnsignedShort();

            byte[] data = U.readByteArrayD(stream);
            int flags = stream.readUnsignedByte();

            System.out.println("*** ON_RECEIVED_FILE: " + rid);
            cFileCacheItem content = new cFileCacheItem(rid, version, w, h, data, flags);

            // The slot index lets the cache match this content to the request that asked for it.
            m_fileCache.onLoadedContent(index, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Guards m_cmds and m_cmdCount between the platform threads that add commands and onUpdate,
     * which drains them.
     */
    private final Object m_syncCmds = new Object();
    /**
     * Double buffer: commands are added to m_cmds while _cmdProcess runs a swapped-out batch from
     * the other array, so the platform can keep adding without waiting for slow commands.
     */
    private int[] m_cmds = new int[RESERVE_CAPACITY];
    private int[] m_cmds2 = new int[RESERVE_CAPACITY];
    /**
     * Delay in milliseconds before a held character first repeats; afterwards it repeats every
     * m_keyRepeatInterval milliseconds.
     */
    public int m_keyRepeatTime = 333;
    public int m_keyRepeatInterval = 50;
    /**
     * Guards pointer press, drag and release state shared between the pointer callbacks.
     */
    public final Object m_syncPointerClick = new Object();
    /**
     * One page waiting for its style sheet to arrive or become ready. onReceivedStyle and
     * __prepareStyle start it later. A second page parked before the first starts replaces it.
     */
    private cPage m_queryPage;
    /**
     * Select-key state: key 5 pressed and released within m_keyClickTimeout milliseconds counts as
     * a click. m_keyClickFail is set once the press is too long or cancelled.
     */
    private boolean m_keyClickFail = true;
    private final Object m_syncKeyClick = new Object();
    private int m_keyClick;
    private long m_keyClickTime;
    private int m_keyClickTimeout = 400;
    /**
     * Item pressed by a hotkey. Its click fires later in onUpdate, and pointer and key input are
     * ignored while it is set.
     */
    private cItem m_hotkeyItem;
    private final Object m_syncHotkeyClick = new Object();
    private long m_hotkeyClickTime;
    private boolean m_hotkeyReleased = false;
    /**
     * Forms whose re-layout was deferred by beginChanges; endChanges runs them in insertion order.
     */
    private final Vector m_rereprocessForm = new Vector();
    /**
     * Item shown pressed while the select key is down.
     */
    private cItem m_keyClickItem;

    /**
     * Runs queued commands and key repeats; called from onUpdate. While the renderer is in a
     * transient state nothing runs. Otherwise the queued batch runs first, then held game keys act
     * as direction commands. With no game key held, a held character repeats once its delay has
     * passed.
     */
    private void _cmdProcess() {
        if (m_render != null) {
            // During a transition commands wait in the queue. The repeat timestamp is pushed
            // forward so a held key does not fire the instant the transition ends.
            if (m_render.isTransientState()) {
                synchronized (this) {
                    if (m_repeatCmd != 0) {
                        m_repeatCmdTime = System.currentTimeMillis();
                    }
                }
                return;
            }
        }

        // m_cmdCount is read without the lock as a quick check; the batch is then taken under the
        // lock.
        if (m_cmdCount > 0) {
            int count = 0;
            int[] cur;
            // Swap under the lock; running the commands happens outside it, so producers are never
            // blocked by a command.
            synchronized (m_syncCmds) {
                count = m_cmdCount;
                cur = m_cmds;
                m_cmdCount = 0;
                m_cmds = m_cmds2;
            }
            for (int ii = 0; ii < count; ii++) {
                __execCmd(cur[ii]);
            }
            // The batch just run becomes the spare buffer for the next swap.
            m_cmds2 = cur;
        }
        // Game keys and character repeat exclude each other: any game key held clears the
        // character repeat.
        int gkeys = m_client.getGameKeyFlags();
        int repeat_cmd;
        int repeat_counter;
        long repeat_time;
        synchronized (this) {
            if (gkeys != 0) {
                m_repeatCmd = 0;
                m_repeatCmdCounter = 0;
                m_repeatCmdTime = 0;
            }
            repeat_cmd = m_repeatCmd;
            repeat_counter = m_repeatCmdCounter;
            repeat_time = m_repeatCmdTime;
        }
        if (gkeys != 0) {
            // game key bits: 2 up, 4 down, 8 left, 0x10 right
            int rep = m_client.getGameKeyRepeat() - 1;
            // Left and right held together cancel each other. Example: gkeys 0x0A (up and left)
            // runs left (command 3) and up (command 1). A repeat of 1 becomes 0, which the move
            // handlers treat as a fresh press.
            if ((gkeys & 0x18) != 0x18) {
                if ((gkeys & 8) != 0) {
                    __execCmd(3, rep);
                } else if ((gkeys & 0x10) != 0) {
                    __execCmd(4, rep);
                }
            }
            // Up and down held together cancel each other in the same way.
            if ((gkeys & 6) != 6) {
                if ((gkeys & 2) != 0) {
                    __execCmd(1, rep);
                } else if ((gkeys & 4) != 0) {
                    __execCmd(2, rep);
                }
            }
        } else if (repeat_cmd != 0 && repeat_counter > 0) {
            // Repeat timing, for example: the queued press runs and sets the counter to 1; 333 ms
            // later it runs again (counter 2); after that it runs whenever more than 50 ms have
            // passed since the previous run.
            int timediff = (int) (System.currentTimeMillis() - repeat_time);
            if (repeat_counter == 1) {
                //first time
                if (timediff > m_keyRepeatTime) {
                    // The counter is passed as the repeat value, so move handlers see a non-zero
                    // repeat and skip limit events.
                    __execCmd(repeat_cmd, repeat_counter);
                }
            } else {
                // repeatable going
                if (timediff > m_keyRepeatInterval) {
                    __execCmd(repeat_cmd, repeat_counter);
                }
            }
        }
    }
    /**
     * Pointer state. X and Y hold the last position; X0 and Y0 the press point; Min and Max the
     * extent reached since the press; VX and VY the fling velocity in pixels per second.
     */
    public int m_PointerX;
    public int m_PointerY;
    public int m_PointerX0;
    public int m_PointerY0;
    public int m_PointerXMin;
    public int m_PointerYMin;
    public int m_PointerXMax;
    public int m_PointerYMax;
    /**
     * Item shown pressed by the current pointer press; cleared on drag, release or click fail.
     */
    public cItem m_pointerClickItem;
    /**
     * True while a fling is scrolling in onUpdate. Any press, key press or scroll end clears it.
     */
    public boolean m_PointerDragInertion;
    public int m_PointerVX;
    public int m_PointerVY;
    /**
     * Pick result of the press, kept until release so drags can update a track item and the
     * release event knows its target.
     */
    public cPickResult m_pointerDrargItem;
    /**
     * m_PointerDragTime is the last inertia step. m_PointerDragTime0 is the press or fling start,
     * and 0 marks a cancelled gesture that drag and release ignore.
     */
    public long m_PointerDragTime;
    public long m_PointerDragTime0;

    /**
     * Runs a command without repeat.
     */
    private void __execCmd(int cmd) {
        __execCmd(cmd, 0);
    }

    /**
     * Decodes a command: the low byte selects the action, and the bits above it carry a value,
     * which is the character for action 0. Example: 'a' is queued as 0x6100, giving action 0 with
     * value 0x61, which becomes hotkey "a". Unknown actions do nothing.
     */
    private void __execCmd(int cmd, int repeat) {
        // An arithmetic shift, but character commands are built from 16-bit values, so the value
        // stays non-negative.
        int value = cmd >> 8;
        switch (cmd & 0xFF) {
            case 0:
                exec_cmd_input_char((char) (value));
                break;
            case 1:
                exec_cmd_up(repeat);
                break;
            case 2:
                exec_cmd_down(repeat);
                break;
            case 3:
                exec_cmd_left(repeat);
                break;
            case 4:
                exec_cmd_right(repeat);
                break;
            case 5:
                exec_cmd_select();
                break;
            case 6:
                exec_cmd_f1();
                break;
            case 7:
                exec_cmd_f2();
                break;
            case 8:
                exec_cmd_del();
                break;
            case 9:
                exec_cmd_back();
                break;
            default:
                break;
        }
        // Running the current repeat command counts a repetition and restarts its timer, which is
        // what _cmdProcess measures against.
        synchronized (this) {
            if (cmd == m_repeatCmd) {
                m_repeatCmdCounter++;
                m_repeatCmdTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Moves focus left. Within an item that has focusable objects, the object named by the focused
     * object's left link moves first, or the nearest object to the left when no link is set.
     * Otherwise an on_left script may claim the key. Unclaimed, form focus moves left without
     * wrapping, and a fresh press that reaches the edge fires on_left_limit.
     */
    private synchronized void exec_cmd_left(int repeat) {
        cForm form = getFormFocused();
        if (form != null) {
            int index;
            cItem item = form.getFocusedItem();

            if (item != null) {
                cObjs objs = item.getObjs();
                // Object navigation applies only while one of the item's objects has focus.
                if (objs != null && objs.getFocused() != null) {
                    cObj obj = objs.getFocused();
                    // A link id of 0 means "no explicit neighbour", so geometry decides.
                    index = obj.getLeftObjId();
                    if (index != 0) {
                        obj = objs.findById(index);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    } else {
                        obj = objs.findLeftNearObj(obj, true);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    }
                }
            }

            // The script gets first say before the form moves focus.
            if (!_exec_item_script("on_left", null)) {
                form.setNavLooped(false);
                // The second argument tells the form whether this is a repeat.
                if (!form.moveFocusLeft(false, repeat != 0)) {
                    // Limit events fire only on a fresh press, so holding the key at an edge does
                    // not flood scripts.
                    if (repeat == 0) {
                        _exec_item_script("on_left_limit", null);
                    }
                }
            }
        }
    }

    /**
     * Right-hand counterpart of exec_cmd_left, using the right link and nearest object to the
     * right.
     */
    private void exec_cmd_right(int repeat) {
        cForm form = getFormFocused();
        if (form != null) {
            int index;

            cItem item = form.getFocusedItem();
            if (item != null) {
                cObjs objs = item.getObjs();
                if (objs != null && objs.getFocused() != null) {
                    cObj obj = objs.getFocused();
                    index = obj.getRightObjId();
                    if (index != 0) {
                        obj = objs.findById(index);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    } else {
                        obj = objs.findRightNearObj(obj, true);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    }
                }
            }


            if (!_exec_item_script("on_right", null)) {
                form.setNavLooped(false);
                if (!form.moveFocusRight(false, repeat != 0)) {
                    if (repeat == 0) {
                        _exec_item_script("on_right_limit", null);
                    }
                }
            }
        }
    }

    /**
     * Moves focus up, like exec_cmd_left. At the top edge on a fresh press, on_up_limit may claim
     * the event; otherwise focus may wrap.
     */
    private void exec_cmd_up(int repeat) {
        cForm form = getFormFocused();
        if (form != null) {
            int index;
            cItem item = form.getFocusedItem();

            if (item != null) {
                cObjs objs = item.getObjs();
                if (objs != null && objs.getFocused() != null) {
                    cObj obj = objs.getFocused();
                    index = obj.getTopObjId();
                    if (index != 0) {
                        obj = objs.findById(index);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    } else {
                        obj = objs.findUpNearObj(obj, true);
                        if (obj != null) {
                            obj_focus(obj);
                            return;
                        }
                    }
                }
            }


            if (!_exec_item_script("on_up", null)) {
                form.setNavLooped(false);
                if (!form.moveFocusUp(false, repeat != 0)) {
                    if (repeat == 0) {
                        // When no limit script claims the edge, a second move is tried with its
                        // first argument true, which lets the form wrap.
                        if (!_exec_item_script("on_up_limit", null)) {
                            if (form.moveFocusUp(true, false)) {
                                // After a wrap the key repeat is stopped, so a held key does not
                                // keep cycling through the form.
                                if (form.isNavLooped()) {
                                    release_cmds();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downward counterpart of exec_cmd_up, with on_down_limit and the same wrap rule.
     */
    private void exec_cmd_down(int repeat) {
        cForm form = getFormFocused();
        if (form == null) {
            return;
        }
        int index;
        cItem item = form.getFocusedItem();

        if (item != null) {
            cObjs objs = item.getObjs();
            if (objs != null && objs.getFocused() != null) {
                cObj obj = objs.getFocused();
                index = obj.getBottomObjId();
                if (index != 0) {
                    obj = objs.findById(index);
                    if (obj != null) {
                        obj_focus(obj);
                        return;
                    }
                } else {
                    obj = objs.findDownNearObj(obj, true);
                    if (obj != null) {
                        obj_focus(obj);
                        return;
                    }
                }
            }
        }


        if (!_exec_item_script("on_down", null)) {
            form.setNavLooped(false);
            if (!form.moveFocusDown(false, repeat != 0)) {
                if (repeat == 0) {
                    if (!_exec_item_script("on_down_limit", null)) {
                        if (form.moveFocusDown(true, false)) {
                            if (form.isNavLooped()) {
                                release_cmds();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Select key. When the focused item has objects: the focused object gets its own on_click
     * queued, is clicked, and the item chain gets on_obj_click with it as argument; with no
     * focused object, on_obj_misclick fires instead. In every case on_click then fires on the
     * focused item, and its bubbling result is returned.
     */
    private boolean exec_cmd_select() {
        cForm form = getFormFocused();
        if (form == null) {
            return false;
        } else {
            cItem item = form.getFocusedItem();

            if (item != null) {
                // Items without objects skip straight to on_click.
                cObjs objs = item.getObjs();
                if (objs != null) {
                    cContainer container = item.getParentContainer();

                    cVariants args = new cVariants();

                    // Objects reached with the select key are the ones focus navigation chose;
                    // nothing is picked by position here.
                    cObj obj = objs.getFocused();

                    if (obj != null) {
                        cobjObj objobj = new cobjObj(obj);


                        {
                            // The object's own script gets the object as sender and owner.
                            cScript script = obj.findScript("on_click");
                            if (script != null) {
                                queryExecScript(new cScriptContext(null, this, form.getPage(), form, objobj, objobj, script, null, null));
                            }
                        }


                        // The wrapped object is the single argument of on_obj_click.
                        args.appendObj(objobj);
                        obj.click();
                        _exec_item_script("on_obj_click", form, container, item, args);
                    } else {
                        _exec_item_script("on_obj_misclick", form, container, item, args);
                    }

                }
            }


            // Returns whether a script along the chain claimed the click.
            return _exec_item_script("on_click", null);
        }
    }

    /**
     * Function and edit keys act as named hotkeys.
     */
    private void exec_cmd_f1() {
        exec_hotkey("f1");
    }

    private void exec_cmd_f2() {
        exec_hotkey("f2");
    }

    private void exec_cmd_back() {
        exec_hotkey("back");
    }

    private void exec_cmd_del() {
        exec_hotkey("del");
    }

    /**
     * A typed character acts as a hotkey named by that one character.
     */
    private void exec_cmd_input_char(char msg) {
        exec_hotkey("" + msg);
    }

    /**
     * Runs a hotkey in the focused form. An item bound to the key is focused, scrolled into view,
     * shown pressed, and its click scheduled after the client's hotkey click time; onUpdate later
     * releases it and fires on_click. Without such an item, the form's hot script for the key is
     * queued. Returns true only when a script was queued.
     */
    private boolean exec_hotkey(String key) {
        cForm form = getFormFocused();
        if (form != null) {
            // Items bound to the hotkey take precedence over form-level hot scripts.
            cItem item = form.findByHotkey(key);

            if (item != null) {
                item.focus();
                item.makeVisible(true);
                // A pending hotkey item is released before a new one is pressed, so only one click
                // is pending at a time.
                synchronized (m_syncHotkeyClick) {
                    if (m_hotkeyItem != null) {
                        changeItemPressedState(m_hotkeyItem, false);
                        m_hotkeyItem = null;
                    }
                    m_hotkeyReleased = false;
                    m_hotkeyItem = item;
                    changeItemPressedState(m_hotkeyItem, true);
                    // The click fires no earlier than this time; see the hotkey step in onUpdate.
                    m_hotkeyClickTime = System.currentTimeMillis() + m_client.getHotKeyClickTime();
                }

            } else {
                // Hot scripts run right away and are not delayed like item clicks.
                cScriptContext context = form.findHotScript(this, key);
                if (context != null) {
                    queryExecScript(context);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Builds a page from a stream: an int style id (-1 means none) and an int style version come
     * first, then the page body. When the style sheet is not available yet, the page keeps its id
     * so pageQueryStart can ask for it. Pages that arrive from the network and need saving are
     * stored. Then pageQueryStart decides when the page starts.
     */
    cPage onReceivedPage(DataInputStream stream, byte[] data, boolean load) throws Throwable {
        int style_id = stream.readInt();
        int style_version = stream.readInt();
        cStyleSheet style_sheet;
        // A known sheet is looked up locally; a missing one leaves the page without a sheet for
        // now.
        if (style_id != -1) {
            style_sheet = getStyleSheet(style_id, style_version);
        } else {
            style_sheet = null;
        }
        cPage page = new cPage(m_engine, style_sheet);
        // The id is recorded only when no sheet was found, so pageQueryStart can request it.
        if (style_sheet == null) {
            page.setStyleSheetId(style_id);
        }
        page.setViewManger(this);
        // Out of memory while loading frees cached file objects and bytes, then the load is
        // attempted once more.
        try {
            page.load(stream, 0);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            m_fileCache.freeUnusedItemObjects();
            m_fileCache.freeUnusedItemBytes();
            page.load(stream, 0);
        }
        // The client provides the app for the page's app name, and the page is bound to it.
        cApp app = m_client.queryApp(page.getAppName());
        page.setApp(app);
        TRACE.trace("onReceivedPage name:" + page.getName() + " cache:" + page.isCached() + " precache:"
                + page.isPrecached() + " masterPage:" + page.getMasterPageName() + " styleId:" + style_id + " styleVer:"
                + style_version);
        // The first page received names the platform's app when none was set.
        if (m_platform.getAppName() == null) {
            m_platform.setAppName(page.getAppName());
        }
        // Pages loaded from storage (load true) are not saved again. Saved pages are named by
        // their save name, or by their page name otherwise.
        if (!load && page.isNeedSave()) {
            String pid;
            if (page.hasSaveNameFlag()) {
                pid = page.getPageSaveName();
            } else {
                pid = page.getName();
            }
            // See pageFileName for how the file name is built.
            String fname = pageFileName(app.getName(), pid);
            m_platform.getStorage().save(fname, data);

            // The saved version is kept in the app's cookies under the page id.
            app.setCookies(null, pid, "ver", "" + page.getPageVersion());
        }
        // The style id and version go along so a missing sheet can be requested.
        pageQueryStart(page, style_id, style_version);
        return page;
    }

    /**
     * Starts a page once its style sheet is ready. A page without a sheet id gets the default
     * sheet and starts at once. A missing sheet is requested from the server and the page parked.
     * A sheet that is present but not prepared parks the page so __prepareStyle can retry. Files
     * of precached pages are requested as soon as a sheet is attached.
     */
    public void pageQueryStart(cPage page, int style_id, int style_version) {
        // -1 means the page uses the default sheet.
        if (page.getStyleSheetId() != -1) {
            // The sheet may have arrived in the meantime, so it is looked up again before asking
            // the server.
            if (page.getStyleSheet() == null) {
                cStyleSheet style_sheet = getStyleSheet(style_id, style_version);
                if (style_sheet == null) {
                    // Parking replaces any page already waiting in m_queryPage.
                    synchronized (this) {
                        m_queryPage = page;
                    }
                    // onReceivedStyle continues with the parked page once the sheet arrives.
                    m_client.queryStyleSheetFromServer(style_id);
                    return;
                } else {
                    page._setStyleSheet(style_sheet);
                }
            }
            if (page.getStyleSheet() != null) {
                // Precaching starts before prepare, so images can load while the sheet gets ready.
                if (page.isPrecached()) {
                    m_fileCache.precacheFiles(page.collectUsedFiles());
                }
                // A non-zero result means the sheet is not ready yet; the page waits in
                // m_queryPage and onUpdate retries.
                if (page.getStyleSheet().prepare() != 0) {
                    synchronized (this) {
                        m_queryPage = page;
                        return;
                    }
                }
            }
        } else {
            // A page without a sheet id needs no waiting.
            page._setStyleSheet(cStyleSheet.createDefault(m_fileCache));
        }

        // Reached once the sheet is attached and ready, or after the default sheet was set.
        pageStart(page);
    }

    /**
     * Finds a style sheet locally: the current page's sheet when id and version match exactly,
     * then the pool's sheet for that id if its version is at least the one asked for, then the
     * client's stored sheets. Errors are printed and give null.
     */
    public cStyleSheet getStyleSheet(int style_id, int style_version) {

        cStyleSheet style_sheet = null;
        try {
            {
                // Read once into a local, since m_page can change on another thread.
                cPage page = m_page;
                if (page != null) {
                    style_sheet = page.getStyleSheet();
                    // Only an exact id and version match is reused from the current page.
                    if (style_sheet == null || style_sheet.getId() != style_id || style_sheet.getVersion() != style_version) {
                        style_sheet = null;
                    }
                }
            }
            if (style_sheet == null) {
                style_sheet = m_pagePool.findStyle(style_id, style_version);
                // A newer pooled version is also accepted.
                if (style_sheet == null || style_sheet.getVersion() < style_version) {
                    style_sheet = null;
                }
            }
            if (style_sheet != null) {
                return style_sheet;
            }
            // The client's saved sheets are the last resort before asking the server.
            style_sheet = m_client.peekStyleSheet(style_id, style_version);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return style_sheet;
    }

    /**
     * Unloads a page that is neither cached nor in use; called when a page's last use may have
     * ended.
     */
    @Override
    public void checkPageUsing(cPage page) {
        if (!page.isCached() && !isPageUsed(page)) {
            pageUnload(page);
        }
    }

    /**
     * Starts a page whose sheet is ready. A temporary page is bound to its master page, whose use
     * counter goes up; without a master it is logged and not started. Any other page becomes
     * current, unloading the previous current page if it is neither cached nor used. Then the page
     * is laid out, pooled if cached, and its on_start queued.
     */
    public void pageStart(cPage page) {
        synchronized (this) {
            // Temporary pages do not replace m_page; they live off their master.
            if (page.isTmp()) {
                cPage master_page = findPage(page.getMasterPageName(), page.getAppName());
                if (master_page == null) {
                    TRACE.info("no master page '" + page.getMasterPageName() + "' for page '" + page.getName() + "'");
                    return;
                } else {
                    page.setMasterPage(master_page);
                    // This counter keeps the master loaded; pageUnload lowers it again.
                    master_page.m_useCounterAsMasterPage++;
                }

            } else {
                // The previous page is checked before m_page is replaced, so it is not lost while
                // still loaded.
                if (m_page != null) {
                    if (!m_page.isCached() && !m_page.isCached() && !isPageUsed(m_page)) {
                        pageUnload(m_page);
                    }
                }
                m_page = page;
            }
            page.getStyleSheet();
            // A failed layout is logged and retried once; a second failure is ignored so the page
            // still starts.
            try {
                preprocessPage(page);
            } catch (Throwable t) {
                t.printStackTrace();
                TRACE.error("pageStart->preprocessPage " + t.toString());
                try {
                    preprocessPage(page);
                } catch (Throwable t1) {
                }
            }
            // Cached pages go into the pool, where later lookups and style changes find them.
            if (page.isCached()) {
                m_pagePool.putPage(page);
            }
            {
                cobjPage objPage = new cobjPage(page);
                cScript script;
                // on_start is queued after layout, so the script sees laid-out forms.
                script = page.getScripts().find("on_start");
                queryExecScript(page, null, objPage, objPage, script);
            }
        }

    }

    /**
     * Pointer press. It is ignored while input is locked or a hotkey click is pending. It resets
     * the gesture state, picks what lies under the pointer, shows it pressed and focuses it, and
     * fires press events. The top container under the pointer is then focused, scrollbar-like
     * clicks are handled, and on_pointer_pressed fires. The return value is false in every case.
     */
    public boolean onPointerPressed(final int x, final int y, int button) {
        if (m_inputLocked || m_hotkeyItem != null) {
            return false;
        }
        cForm form = getFormFocused();
        if (form == null) {
            return false;
        }
        // Fling state and the top container under the previous press are read before reset. A
        // press that lands in the same container while a fling runs tells the client this is no
        // click, so stopping a fling does not also click.
        boolean old_inertion = m_PointerDragInertion;
        cContainer old_top = pickTopContainer(m_PointerX0, m_PointerY0);
        synchronized (m_syncPointerClick) {
            m_PointerDragInertion = false;
            // Both drag times restart, so a non-zero m_PointerDragTime0 marks a live gesture for
            // drag and release.
            m_PointerDragTime = m_PointerDragTime0 = System.currentTimeMillis();

            m_PointerX0 = x;
            m_PointerXMin = m_PointerXMax = x;
            m_PointerY0 = y;
            m_PointerYMin = m_PointerYMax = y;
            m_PointerVX = 0;
            m_PointerVY = 0;
            {
                cItem focused = form.getFocusedItem();
                // A focused item left pressed by earlier input is released when the press lands
                // outside it.
                if (focused != null && !focused.m_bounds.isInside(x, y)) {
                    if (focused.isPressedState()) {
                        changeItemPressedState(focused, false);
                    }
                }
            }

            // The pick is kept for drag and release, even when it is null.
            cPickResult r = form.pick(x, y);
            m_pointerDrargItem = r;
            // A miss also covers a popup whose top-level container lies outside its window at the
            // press point; scripts get x, y and button.
            if (r == null || (getPopupForm() == form && r.container != null && r.container.isTopLevel() && !r.container.insideWnd(x, y))) {
                cVariants args = new cVariants();
                args.appendVariant(new cVariant("x", x));
                args.appendVariant(new cVariant("y", y));
                args.appendVariant(new cVariant("button", button));

                _exec_item_script("on_pointer_miss_press", args);
            } else {
                if (r.item != null) {
                    m_pointerClickItem = r.item;
                    // Shown pressed before focusing, so on_item_pressed is queued before any focus
                    // events the form fires.
                    changeItemPressedState(m_pointerClickItem, true);
                    {
                        synchronized (m_syncRender) {
                            r.item.focus();
                        }
                    }
                    cItem item = r.item;
                    cObjs objs = item.getObjs();
                    if (objs != null) {
                        // Objects inside the item are picked in the item's local coordinates. A
                        // hit focuses that object and fires on_obj_press; a miss clears object
                        // focus and fires on_obj_mispress.
                        cObj obj = objs.pick(r.localX, r.localY);
                        if (obj != null) {
                            obj_focus(obj);
                            cVariants args = new cVariants();
                            args.appendObj(new cobjObj(obj));

                            _exec_item_script("on_obj_press", form, r.container, r.item, args);
                        } else {
                            obj_unfocus(objs);
                            cVariants args = new cVariants();
                            _exec_item_script("on_obj_mispress", form, r.container, r.item, args);
                        }
                    }

                    // Track items (sliders) jump to the pressed position at once; coordinates are
                    // made relative to the item's window bounds.
                    cTrackData track_data = item.getTrackData();
                    if (track_data != null) {
                        _updateTrack(item, track_data, x - item.m_layout.bndWnd.x, y - item.m_layout.bndWnd.y);
                    }
                } else if (r.container != null) {
                    // A container hit presses its owning item, if any, and focuses the container.
                    cItem item = r.container.getParentItem();
                    if (item != null) {
                        m_pointerClickItem = item;
                        changeContainerPressedState(r.container, true);
                    }
                    {
                        synchronized (m_syncRender) {
                            r.container.focus();
                        }
                    }
                }
            }
        }
        {
            // The top container is picked at the new point for the fling check, focus and scroll
            // handling.
            cContainer top = pickTopContainer(x, y);
            if (old_inertion && old_top == top) {
                m_client.clickFail();
            }
            if (top != null) {
                // Only containers with focusable content take focus from a press.
                if (top.getFocusableCount() > 0) {
                    top.focus();
                }
                // Scroll origin kept for the gesture that starts here.
                m_scrollX0 = top.m_scroll.x;
                m_scrollY0 = top.m_scroll.y;
                int dx = x - top.m_bounds.x;
                int dy = y - top.m_bounds.y;
                // Zone flags are computed relative to the container's bounds. When none of the
                // bits 0x80, 0x100, 0x200 or 0x400 is set, bit 0x10 leads to clickScrollHorz and
                // bit 0x20 to clickScrollVert.
                int flags = top.calcPointZoneFlags(dx, dy);
                if ((flags & 0x80) == 0 && (flags & 0x100) == 0
                        && (flags & 0x200) == 0 && (flags & 0x400) == 0) {
                    if ((flags & 0x10) != 0) {
                        top.clickScrollHorz(dx, dy);
                    } else if ((flags & 0x20) != 0) {
                        top.clickScrollVert(dx, dy);
                    }
                }

                {
                    // on_pointer_pressed gets coordinates relative to the top container, and
                    // bubbles from the focused item, not from the picked one.
                    cVariants args = new cVariants();
                    args.appendVariant(new cVariant("x", x - top.m_bounds.x));
                    args.appendVariant(new cVariant("y", y - top.m_bounds.y));
                    args.appendVariant(new cVariant("button", button));
                    _exec_item_script("on_pointer_pressed", args);
                }
            }
        }

        return false;
    }

    /**
     * Stops a fling and marks the gesture cancelled; drag and release then ignore it until the
     * next press.
     */
    public void _pointerCancel() {
        m_PointerDragInertion = false;
        m_PointerDragTime0 = 0;
    }

    /**
     * Periodic step of the view. It sends debug traces, retries a parked style sheet, asks the
     * file cache for needed content, clears a pressed item after a click fail, advances a fling,
     * completes hotkey clicks, times out the select key, and finally runs queued commands.
     */
    public void onUpdate() {

        // At debug level 2 and above, the trace buffers are swapped and the filled one is sent as
        // a UTF-8 packet of type 6, so new traces go into the empty buffer meanwhile.
        if (TRACE._debugLevel >= 2) {
            {
                StringBuffer buf = TRACE._sb;
                TRACE._sb = TRACE._sb2;
                TRACE._sb2 = buf;
                if (buf.length() > 0) {
                    String v = buf.toString();
                    try {
                        byte[] data = v.getBytes("UTF8");
                        buf.setLength(0);
                        // The buffer is cleared only once its text is encoded, so a failed
                        // encoding keeps the text.
                        querySendFile(new cFile(6, data));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        // Retries the page parked in m_queryPage before anything else, so it can start in this
        // step.
        __prepareStyle();
        m_fileCache.queryNeedContent();


        // Once the client decides the touch is no click, the item shown pressed is released.
        if (m_client.updateClickFail() || (m_pointerClickItem != null && m_client.isClickFail())) {
            if (m_pointerClickItem != null) {
                cItem itm = m_pointerClickItem;
                m_pointerClickItem = null;
                changeItemPressedState(itm, false);
            }
        }

        if (m_PointerDragInertion) {
            // A fling stops once the speed, summed over both axes, falls below a fifth of the
            // smaller screen side per second; below that it ends here.
            int min = Math.min(m_platform.getWidth(), m_platform.getHeight()) / 5;
            int timediff = (int) (System.currentTimeMillis() - m_PointerDragTime);
            int vx = m_PointerVX, vy = m_PointerVY;
            if (Math.abs(vx) + Math.abs(vy) >= min) {
                // Displacement is velocity times elapsed milliseconds over 1000, with the sign
                // reversed. Example: VX 1200 over 16 ms gives -19 after integer division.
                vx = (-vx * timediff / 1000);
                vy = (-vy * timediff / 1000);
                if (Math.abs(vx) + Math.abs(vy) > 0) {
                    m_PointerX += vx;
                    m_PointerY += vy;
                    onPointerScroll(vx, vy, m_PointerX, m_PointerY, m_PointerX0, m_PointerY0);
                    m_PointerDragTime = System.currentTimeMillis();
                    // Decay uses the time since m_PointerDragTime0. Example: VX 1200 after 100 ms
                    // loses 1200*100/1000*2/3 = 80, leaving 1120.
                    timediff = (int) (System.currentTimeMillis() - m_PointerDragTime0);
                    int delta_vx = m_PointerVX * timediff / 1000 * 2 / 3;
                    int delta_vy = timediff * m_PointerVY / 1000 * 2 / 3;
                    // m_PointerDragTime0 restarts only when some decay was applied, so very short
                    // steps add up until the decay is at least one unit.
                    if (Math.abs(delta_vx) + Math.abs(delta_vy) > 0) {
                        m_PointerDragTime0 = System.currentTimeMillis();
                        m_PointerVX -= delta_vx;
                        m_PointerVY -= delta_vy;
                    }
                }
            } else {
                // Too slow: the fling ends.
                m_PointerDragInertion = false;
            }
        } else {
            m_PointerDragInertion = false;
        }
        // Hotkey click in two stages. When the time comes the item is released and 20 ms more are
        // scheduled; when that time comes the pending item is cleared and on_click fires on it, or
        // on its child container. The field is read before the lock as a quick check and read
        // again inside it.
        if (m_hotkeyItem != null) {
            synchronized (m_syncHotkeyClick) {
                if (m_hotkeyItem != null) {
                    // Nothing happens before the scheduled time, so the pressed look stays visible
                    // that long.
                    if (System.currentTimeMillis() >= m_hotkeyClickTime) {
                        cItem item = m_hotkeyItem;
                        // Second stage: the released item is clicked.
                        if (m_hotkeyReleased) {
                            m_hotkeyItem = null;
                            cVariants args = null;

                            if (item.hasChildContainer()) {
                                _exec_item_script("on_click", item.getForm(), item.getChildContainer(), null, args);
                            } else {
                                _exec_item_script("on_click", item.getForm(), item.getParentContainer(), item, args);
                            }
                        } else {
                            // First stage: show the release, then wait a little before the click.
                            changeItemPressedState(item, false);
                            m_hotkeyClickTime = System.currentTimeMillis() + 20;
                            m_hotkeyReleased = true;
                        }
                    }
                }
            }
        }
        // A select key held longer than m_keyClickTimeout stops counting as a click; the item is
        // released here even before the key comes up.
        if (m_keyClickItem != null) {

            synchronized (m_syncKeyClick) {
                if (!m_keyClickFail && System.currentTimeMillis() - m_keyClickTime >= m_keyClickTimeout) {
                    if (m_keyClickItem != null) {
                        changeItemPressedState(m_keyClickItem, false);
                    }
                    m_keyClickFail = true;
                    m_keyClick = 0;
                    m_keyClickTime = 0;
                    m_keyClickItem = null;
                }
            }
        }

        // Command errors are printed so that one failing command does not stop the update loop.
        try {
            _cmdProcess();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets a track item's position from a local x. The track image (the pressed image when the
     * item is pressed and one exists) must be loadable, or nothing changes. x at or left of 0
     * gives the minimum, at or past the width the maximum, and positions in between follow a curve
     * that is finer near the start.
     */
    private void _updateTrack(cItem item, cTrackData track_data, int x, int y) {
        int track_file = track_data.getTrackFileIndex();
        int track_file_pressed = track_data.getTrackPressedFileIndex();
        // -1 marks a missing pressed image.
        int imgindex = (item.isPressedState() && track_file_pressed != -1) ? track_file_pressed : track_file;
        int fi_index = item.getFileIndex(imgindex);
        IRenderable fi = Fn.getRenderable(m_fileCache, fi_index, null);
        // Nothing happens until the track image is available from the file cache.
        if (fi != null) {
            int track_w = fi.getWidth(-1);
            int track_h = fi.getHeight(-1);
            item.m_layout.wndX2();
            int wi = item.m_layout.wndW();

            long track_value = track_data.getTrackPosition();
            long track_value0 = track_value;
            long track_step = track_data.getTrackStep();
            long track_value_min = track_data.getTrackPositionMin();
            long track_value_max = track_data.getTrackPositionMax();
            // Ends are pinned exactly, with no rounding.
            if (x <= 0) {
                track_data.setTrackPosition(track_value_min);
            } else if (x >= wi) {
                track_data.setTrackPosition(track_value_max);
            } else {
                long rr2 = track_value_max - track_value_min;
                // An empty range or zero width leaves the position unchanged.
                if (rr2 > 0 && wi > 0) {
                    long del = (rr2 / wi);
                    // Divisors set how much of the range the first half and the third quarter of
                    // the width cover: 20 and 5 by default, 5 and 2 when the range is smaller than
                    // the width, 10 and 3 when it is smaller than ten widths.
                    int _div1 = 20, _div2 = 5;
                    if (rr2 < wi) {
                        _div1 = 5;
                        _div2 = 2;
                    } else if (rr2 < wi * 10) {
                        _div1 = 10;
                        _div2 = 3;
                    }
                    // piecewise scale: finer steps near the start of the track
                    long p;
                    // Example: range 0 to 10000, width 200 (divisors 20 and 5). x=100 gives 500,
                    // x=150 gives 2000, x=175 gives 2000+8000*25/50 = 6000.
                    if (x < 0) {
                        p = 0;
                    } else if (x <= wi / 2) {
                        // First half of the width covers range/_div1.
                        p = rr2 / _div1 * x / (wi / 2);
                    } else if (x <= 3 * wi / 4) {
                        // Third quarter covers from range/_div1 to range/_div2.
                        p = rr2 / _div1 + (rr2 / _div2 - rr2 / _div1) * (x - wi / 2) / (wi / 4);
                    } else if (x <= wi) {
                        // Last quarter covers the rest up to the full range.
                        p = rr2 / _div2 + (rr2 - rr2 / _div2) * (x - 3 * wi / 4) / (wi / 4);
                    } else {
                        p = rr2;
                    }
                    track_value = p + track_value_min;
                    // Values below the maximum are rounded down to a multiple of the largest power
                    // of ten that is below the step. Example: step 250 gives 100, so 6037 becomes
                    // 6000. A step of 10 or less means no rounding.
                    if (track_value < track_value_max) {
                        // round down to the largest power of ten below the step
                        long mm = 10000000000L;
                        while (mm >= 10) {
                            if (mm < track_step) {
                                track_value = (track_value / mm) * mm;
                                break;
                            }
                            mm /= 10;
                        }
                    }
                    track_data.setTrackPosition(track_value);
                }
            }
            track_value = track_data.getTrackPosition();
            // Only a real change updates the value label and redraws.
            if (track_value0 != track_value) {
                cItem item_track_value = item.getTrackValue();
                if (item_track_value != null) {
                    char sep = track_data.getTrackValueSep();
                    String text;
                    // A separator of 0 means plain digits; otherwise utils.str_num_fmt groups the
                    // number with that separator.
                    if (sep == 0) {
                        text = track_value + "";
                    } else {
                        text = utils.str_num_fmt(track_value, sep);
                    }
                    String fmt = track_data.getTrackValueFmt();
                    // An optional format string receives the number text as its one argument
                    // through m_val.
                    if (fmt != null) {
                        m_val[0] = text;
                        try {
                            text = utils.str_format(fmt, m_val, null);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    item_track_value.setValue(text);
                    // The label may change size, so its container is re-laid out; errors here are
                    // ignored.
                    try {
                        repreprocessContainer(item_track_value.getParentContainer());
                    } catch (Throwable t) {
                    }
                }
                // Only the track item's window rectangle is invalidated.
                x = item.m_layout.bndWnd.x;
                y = item.m_layout.bndWnd.y;
                int x2 = item.m_layout.bndWnd.x2();
                int y2 = item.m_layout.bndWnd.y2();
                getPlatform().invalidateScreen(x, y, x2, y2);
            }
        }
    }

    /**
     * Pointer drag. It is ignored while locked or during a hotkey click. Any drag releases the
     * pressed item. A cancelled gesture stops after that. Otherwise the pointer extent is tracked,
     * a track item under the press follows the pointer, and once the client says this is no click,
     * the top container scrolls, or focus follows the pointer when nothing needs scrolling.
     */
    public void onPointerDragged(int x, int y, int button, int drag_time, int dx, int dy, int x0, int y0, int x1, int y1) {
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }
        // Pressed state is released even for cancelled gestures, so nothing stays shown pressed.
        synchronized (m_syncPointerClick) {
            if (m_pointerClickItem != null) {
                changeItemPressedState(m_pointerClickItem, false);
                m_pointerClickItem = null;
            }

            // 0 means the gesture was cancelled, for example by a form change.
            if (m_PointerDragTime0 == 0) {
                return;
            }
            m_PointerX = x;
            m_PointerY = y;
            // Extents feed the fling test on release.
            m_PointerXMin = Math.min(m_PointerXMin, x);
            m_PointerXMax = Math.max(m_PointerXMax, x);
            m_PointerYMin = Math.min(m_PointerYMin, y);
            m_PointerYMax = Math.max(m_PointerYMax, y);

        }
        // Picked at the current point for the scroll decision below.
        cContainer top = pickTopContainer(x, y);
        {
            cPickResult r = m_pointerDrargItem;
            if (r != null) {
                cItem item = r.item;
                if (item != null) {
                    // The track item is the one picked at press time, so dragging outside it still
                    // moves the slider.
                    cTrackData track = item.getTrackData();
                    if (track != null) {
                        _updateTrack(item, track, x - item.m_layout.bndWnd.x, y - item.m_layout.bndWnd.y);
                    }
                }
            }
        }
        {
            // Before the client declares a click failed the drag does nothing more, which keeps
            // small jitters from scrolling.
            if (m_client.isPointerClickFail() && top != null) {
                if (top.isNeedScroll()) {
                    // The deltas are negated, and both the current and press points go along so
                    // onPointerScroll can read zone flags at the press point.
                    onPointerScroll(-dx, -dy, x, y, x0, y0);
                } else {
                    // Without anything to scroll, focus follows the pointer, including object
                    // focus inside items.
                    cForm form = getFormFocused();

                    if (form != null) {
                        cPickResult r = form.pick(x, y);
                        if (r == null) {
                            cVariants args = new cVariants();
                            args.appendVariant(new cVariant("x", x));
                            args.appendVariant(new cVariant("y", y));
                            args.appendVariant(new cVariant("button", button));

                            _exec_item_script("on_pointer_miss_press", args);
                        } else {
                            if (r.item != null) {
                                {
                                    cItem item = r.item;
                                    {
                                        synchronized (m_syncRender) {
                                            r.item.focus();
                                        }
                                    }
                                    cObjs objs = item.getObjs();
                                    if (objs != null) {
                                        cObj obj = objs.pick(r.localX, r.localY);
                                        if (obj != null) {
                                            obj_focus(obj);
                                        } else {
                                            obj_unfocus(objs);
                                        }
                                    }
                                }
                            } else if (r.container != null) {
                                if (r.container.getParentItem() != null) {
                                }
                                {
                                    synchronized (m_syncRender) {
                                        r.container.focus();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Clears object focus in an item whose objects allow it. The focused object's own on_unfocus
     * and the item chain's on_obj_unfocus are queued first.
     */
    private void obj_unfocus(cObjs objs) {
        cItem item = objs.getItem();
        cContainer par = item.getParentContainer();
        cForm form = par.getForm();
        cObj obj0 = objs.getFocused();
        // Nothing happens when no object has focus or the objects do not allow unfocusing.
        if (obj0 != null && objs.isUnfocusable() && obj0 != null) {
            {
                cobjObj objobj0 = new cobjObj(obj0);

                {
                    cScript script = obj0.findScript("on_unfocus");
                    if (script != null) {
                        queryExecScript(new cScriptContext(null, this, form.getPage(), form, objobj0, objobj0, script, null, null));
                    }
                }

                cVariants args = new cVariants();
                args.appendObj(objobj0);
                _exec_item_script("on_obj_unfocus", form, par, item, args);
            }

            // Cleared after the events are queued; the scripts run later and see the cleared
            // state.
            objs.setFocused(null);
        }
    }

    /**
     * Moves object focus inside an item. Nothing happens when the object is already focused. The
     * previous object gets on_unfocus and on_obj_unfocus, the new one is focused, then its
     * on_focus and the item chain's on_obj_focus are queued with the new and previous objects as
     * arguments.
     */
    @Override
    public void obj_focus(cObj obj) {
        // Re-focusing the focused object fires nothing.
        if (!obj.isFocused()) {
            cobjObj objobj = new cobjObj(obj);
            cObjs objs = obj.getObjs();
            cItem item = objs.getItem();
            cContainer par = item.getParentContainer();
            cForm form = par.getForm();
            // fire unfocus of current focused obj
            cObj obj0 = objs.getFocused();
            // With no previous object only the focus events fire.
            if (obj0 != null) {
                {
                    cobjObj objobj0 = new cobjObj(obj0);

                    {
                        cScript script = obj0.findScript("on_unfocus");
                        if (script != null) {
                            queryExecScript(new cScriptContext(null, this, form.getPage(), form, objobj0, objobj0, script, null, null));
                        }
                    }

                    cVariants args = new cVariants();
                    args.appendObj(objobj0);
                    _exec_item_script("on_obj_unfocus", form, par, item, args);
                }
            }
            // Focus changes between the two groups of events.
            obj.focus();
            // fire on_focus for target obj
            {
                {
                    // The object's own script runs with the object as sender and owner.
                    cScript script = obj.findScript("on_focus");
                    if (script != null) {
                        queryExecScript(new cScriptContext(null, this, form.getPage(), form, objobj, objobj, script, null, null));
                    }
                }

                // Arguments are the new object and then the previous one, in that order.
                cVariants args = new cVariants();
                args.appendObj(new cobjObj(obj));
                args.appendObj(new cobjObj(obj0));
                _exec_item_script("on_obj_focus", form, par, item, args);
            }
        }
    }

    /**
     * Pointer release. A cancelled gesture only clears the pressed item, without events. Otherwise
     * the pressed item is released, a quick flick may start a fling, on_pointer_released fires on
     * the item or container picked at the press, and a short touch that the client still counts as
     * a click becomes onPointerClick at the press point (x2, y2).
     */
    public void onPointerReleased(int x, int y, int button, boolean click, int drag_time, int x1, int y1, int x2, int y2, int x3, int y3) {
        synchronized (m_syncPointerClick) {

            // Cancelled gesture: setPressedState is called directly, so no on_item_pressed or
            // other event fires.
            if (m_PointerDragTime0 == 0) {
                cItem item = m_pointerClickItem;
                m_pointerClickItem = null;
                if (item != null) {
                    item.setPressedState(false);
                }
                return;
            }
            // drag_time is raised to at least 1 before use.
            if (drag_time == 0) {
                drag_time = 1;
            }

            m_PointerX = x;
            m_PointerY = y;
            if (m_pointerClickItem != null) {
                changeItemPressedState(m_pointerClickItem, false);
                m_pointerClickItem = null;
            }
        }

        // The press-time pick is taken and cleared, so a later release without a press finds
        // nothing.
        cPickResult r = m_pointerDrargItem;
        m_pointerDrargItem = null;
        if (r != null) {
            cContainer top = null;
            if (r.item != null) {
                top = r.item.getTopContainer();
            } else if (r.container != null) {
                top = r.container.getTopContainer();
            }
            if (top != null) {
                // Zone flags are read at the press point relative to the top container; bit 4
                // allows a fling.
                int flags = top.calcPointZoneFlags(x2 - top.m_bounds.x, y2 - top.m_bounds.y);
                if ((flags & 4) != 0) {
                    // Only a gesture the client counts as no click can fling.
                    if (m_client.isClickFail()) {
                        // a quick flick starts inertial scrolling
                        int dragtime = (int) (System.currentTimeMillis() - m_PointerDragTime0);
                        // The whole gesture must last under 225 ms since the press.
                        if (dragtime > 0 && dragtime < 225) {
                            // Tolerance is a fifteenth of the smaller screen side. The pointer
                            // must end within it of the extreme it reached in its direction of
                            // travel, so a drag that reversed does not fling.
                            int min = Math.min(m_platform.getWidth(), m_platform.getHeight()) / 15;
                            int dx = m_PointerX - x2;
                            int dy = m_PointerY - y2;
                            if ((dx >= 0 || m_PointerX <= m_PointerXMin + min) && (dx <= 0 || m_PointerX >= m_PointerXMax - min)
                                    && (dy >= 0 || m_PointerY <= m_PointerYMin + min) && (dy <= 0 || m_PointerY >= m_PointerYMax - min)) {
                                // Example: 120 px in 100 ms gives 1200 px/s.
                                int vx = dx * 1000 / dragtime;
                                int vy = dy * 1000 / dragtime;
                                // Below a fortieth of the smaller side, no fling starts. On a 480
                                // by 800 screen that is 12; onUpdate stops the fling below 96.
                                if ((Math.abs(vx) + Math.abs(vy)) > (Math.min(m_platform.getWidth(), m_platform.getHeight()) / 40)) {
                                    m_PointerVX = vx;
                                    m_PointerVY = vy;
                                    m_PointerDragTime0 = m_PointerDragTime = System.currentTimeMillis();
                                    m_PointerDragInertion = true;
                                }
                            }
                        }
                    }
                }
                {
                    // Release coordinates and the press point go to scripts relative to the top
                    // container, plus the drag time.
                    cVariants args = new cVariants();
                    args.appendVariant(new cVariant("x", x - top.m_bounds.x));
                    args.appendVariant(new cVariant("y", y - top.m_bounds.y));
                    args.appendVariant(new cVariant("button", button));

                    args.appendVariant(new cVariant("time", drag_time));
                    args.appendVariant(new cVariant("x0", x2 - top.m_bounds.x));
                    args.appendVariant(new cVariant("y0", y2 - top.m_bounds.y));
                    if (r.item != null) {

                        _exec_item_script("on_pointer_released", r.item.getForm(), r.item.getParentContainer(), r.item, args);
                    } else if (r.container != null) {
                        _exec_item_script("on_pointer_released", r.container.getForm(), r.container, null, args);
                    }
                }
            }
        }
        //if releases in click zone exec click
        if (m_client.isPointerClickFail()) {
            if (pickTopContainer(x2, y2) != null) {
            }
        } else if (drag_time < m_client.getClickTimeout()) {
            // A short press that the client still counts as a click fires at the press point.
            onPointerClick(x2, y2, button);
        }
    }

    /**
     * Scrolls the top container under the press point by a drag delta: the first delta moves
     * scroll x, the second scroll y. Zone flags at the press point decide the action:
     * clickScrollHorz or clickScrollVert, or a content drag. A drag scrolls only along axes the
     * container needs, and reaching an end stops a fling.
     */
    private void onPointerScroll(int scroll_vert, int scroll_horz, int x2, int y2, int x, int y) {
        // Also ignores flings while input is locked or a hotkey click is pending.
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }
        cForm form = getFormFocused();
        if (form != null) {
            cContainer top = null;
            // The container is picked at the press point, not where the pointer is now.
            cPickResult r = form.pickTopContainer(x, y);
            if (r != null) {
                if (r.container != null) {
                    top = r.container.getTopContainer();
                }
            }
            if (top != null) {
                // Flags use the press point, as in onPointerPressed.
                int flags = top.calcPointZoneFlags(x - top.m_bounds.x, y - top.m_bounds.y);
                // Local coordinates of the current point, used when a scrollbar zone was pressed.
                int lx = x2 - top.m_bounds.x;
                int ly = y2 - top.m_bounds.y;
                // Bits 0x80, 0x100, 0x200 and 0x400 block every scroll action, as on press.
                if ((flags & 0x80) == 0 && (flags & 0x100) == 0
                        && (flags & 0x200) == 0 && (flags & 0x400) == 0) {
                    if ((flags & 0x10) != 0) {
                        top.clickScrollHorz(lx, ly);
                    } else if ((flags & 0x20) != 0) {
                        top.clickScrollVert(lx, ly);
                    } else if ((flags & 0x40) == 0 && (flags & 4) != 0) {
                        // A content drag needs bit 4 set and bit 0x40 clear; these booleans say
                        // which axes can scroll.
                        boolean wnd = top.isNeedScrollHorz();
                        boolean wnh = top.isNeedScrollVert();

                        // Absolute press-to-pointer distances decide the dominant axis for
                        // single-axis containers.
                        int dx = x - x2;
                        dx = Math.abs(dx);
                        int dy = y - y2;
                        dy = Math.abs(dy);

                        // A horizontal-only container scrolls only when the drag is more
                        // horizontal than vertical.
                        if (wnd && !wnh) {
                            if (dx > dy) {
                                synchronized (m_syncRender) {
                                    if (top.getMaxScrollX() > 0) {
                                        // Example: max scroll x 500, current 480, delta +30
                                        // reaches the end, so the fling stops; the move is still
                                        // requested.
                                        if (scroll_vert > 0 && top.m_scroll.x + scroll_vert >= top.getMaxScrollX()) {
                                            m_PointerDragInertion = false;
                                        } else if (scroll_vert < 0 && top.m_scroll.x + scroll_vert <= 0) {
                                            m_PointerDragInertion = false;
                                        }
                                    }
                                    top.moveScroll(scroll_vert, 0);
                                }

                            }
                        } else if (!wnd && wnh) {
                            // A vertical-only container scrolls only for mostly vertical drags.
                            if (dy > dx) {
                                synchronized (m_syncRender) {
                                    if (top.getMaxScrollY() > 0) {
                                        if (scroll_horz > 0 && top.m_scroll.y + scroll_horz >= top.getMaxScrollY()) {
                                            m_PointerDragInertion = false;
                                        } else if (scroll_horz < 0 && top.m_scroll.y + scroll_horz <= 0) {
                                            m_PointerDragInertion = false;
                                        }
                                    }
                                    top.moveScroll(0, scroll_horz);
                                }
                            }
                        } else if (wnd && wnh) {
                            // A container that scrolls both ways follows the drag on both axes,
                            // and the fling stops at either end.
                            synchronized (m_syncRender) {
                                if (top.getMaxScrollX() > 0) {
                                    if (scroll_vert > 0 && top.m_scroll.x + scroll_vert >= top.getMaxScrollX()) {
                                        m_PointerDragInertion = false;
                                    } else if (scroll_vert < 0 && top.m_scroll.x + scroll_vert <= 0) {
                                        m_PointerDragInertion = false;
                                    }
                                }
                                if (top.getMaxScrollY() > 0) {
                                    if (scroll_horz > 0 && top.m_scroll.y + scroll_horz >= top.getMaxScrollY()) {
                                        m_PointerDragInertion = false;
                                    } else if (scroll_horz < 0 && top.m_scroll.y + scroll_horz <= 0) {
                                        m_PointerDragInertion = false;
                                    }
                                }

                                top.moveScroll(scroll_vert, scroll_horz);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * event from platform
     *
     * @param x
     * @param y
     * @param button
     */
    public void onPointerClick(int x, int y, int button) {
        // Click sound and vibration come before the lock check, so feedback happens even when
        // input is locked.
        onClick();

        // Pointer click at (x, y). Misses fire on_pointer_miss_click. An item hit focuses the item
        // and handles its objects as the select key does. A container hit focuses the container.
        // Then on_pointer_click fires with coordinates relative to the top container, and if
        // nothing claims it, on_click bubbles from the item or container.
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }
        cForm form = getFormFocused();
        if (form == null) {
            return;
        }
        // The pick is repeated at click time rather than reusing the press pick.
        cPickResult r = form.pick(x, y);
        cItem old_item = null;
        boolean focused = false;
        cContainer top = null;

        // Same miss rule as on press: nothing hit, or a popup's top-level container outside its
        // window.
        if (r == null || (getPopupForm() == form && r.container != null && r.container.isTopLevel() && !r.container.insideWnd(x, y))) {
            {
                _exec_item_script("on_pointer_miss_click", form, null, null, null);
            }

            cobjForm objform = new cobjForm(form);
        } else {
            if (r.item != null) {
                old_item = r.item;
                cItem item = old_item;
                cobjItem objitem = new cobjItem(item);
                // focus() tells whether focus moved, which decides makeFocusVisible below.
                focused = item.focus();
                top = item.getTopContainer();
                cObjs objs = item.getObjs();
                if (objs != null) {
                    cObj obj0 = objs.getFocused();
                    cObj obj = objs.pick(r.localX, r.localY);
                    // A hit object is focused, gets its own on_click, is clicked, and the item
                    // chain gets on_obj_click; a miss clears object focus and fires
                    // on_obj_misclick.
                    if (obj != null) {
                        obj_focus(obj);
                        cobjObj objobj = new cobjObj(obj);


                        {
                            cScript script = obj.findScript("on_click");
                            if (script != null) {
                                queryExecScript(new cScriptContext(null, this, form.getPage(), form, objobj, objobj, script, null, null));
                            }
                        }


                        cVariants args = new cVariants();
                        args.appendObj(objobj);
                        obj.click();
                        _exec_item_script("on_obj_click", form, r.container, r.item, args);
                    } else {
                        obj_unfocus(objs);
                        cVariants args = new cVariants();
                        _exec_item_script("on_obj_misclick", form, r.container, r.item, args);
                    }
                }
            } else if (r.container != null) {
                cContainer cnt = r.container;
                {
                    cItem item = cnt.getParentItem();
                    cobjContainer objcnt = new cobjContainer(cnt);
                }
                top = r.container.getTopContainer();
                // Container hits focus the container and take its top container for the click
                // event.
                focused = cnt.focus();
            }

        }
        if (top != null) {
            // Scrolls to the new focus only when the click changed focus.
            if (focused) {
                top.makeFocusVisible();// auto focus item
            }
            {
                cVariants args = new cVariants();
                args.appendVariant(new cVariant("x0", x - top.m_bounds.x));
                args.appendVariant(new cVariant("y0", y - top.m_bounds.y));
                args.appendVariant(new cVariant("button", button));
                // A claimed on_pointer_click stops the click there, so on_click does not fire.
                if (_exec_item_script("on_pointer_click", form, r.container, r.item, args)) {
                    return;
                }
            }

        }
        // on_click fires only when something was hit and on_pointer_click was not claimed.
        if (r != null) {
            if (r.item != null) {

                if (_exec_item_script("on_click", form, r.item.getParentContainer(), r.item, null)) {
                    return;
                }
            } else {
                if (_exec_item_script("on_click", form, r.container, null, null)) {
                    return;
                }
            }
        }
    }

    /**
     * event from platform
     *
     * @param x
     * @param y
     * @param button
     */
    public void onPointerPopup(int x, int y, int button) {
        // Only the lock check exists here; popup requests have no effect.
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }

    }

    /**
     * event from platform
     *
     * @param x new position
     * @param y new position
     */
    public void onPointerMove(int x, int y) {
        // Only the lock check exists here; moves without a button have no effect.
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }

    }

    /**
     * event from platform
     *
     */
    public void cmd_pressed(int cmd) {
        //query set of commands
        _cmdQuery(cmd, false);
    }

    /**
     * event from platform
     *
     */
    public void cmd_released(int cmd) {
        // Stops the repeat if this command is repeating.
        release_cmd(cmd);
    }

    /**
     * Key press from the platform. Key 5 is kept as a pending click: the focused item shows
     * pressed and a timer starts, and key_released decides whether it becomes the select command.
     * Every other key is queued at once without repeat. Any key press stops a fling.
     */
    public void key_pressed(int keyCode, int tag) {
        // Locked input ignores the press entirely, including the fling stop.
        if (m_inputLocked) {
            return;
        }
        m_PointerDragInertion = false;
        // Key 5 goes through the click timer instead of the queue.
        if (keyCode == 5) {
            synchronized (m_syncKeyClick) {
                m_keyClickFail = false;
                m_keyClick = keyCode;
                m_keyClickTime = System.currentTimeMillis();
                cForm form = getFormFocused();
                if (form != null) {
                    // The focused item at press time is the one shown pressed; it may be null.
                    m_keyClickItem = form.getFocusedItem();
                    changeItemPressedState(m_keyClickItem, true);
                } else {
                    m_keyClickItem = null;
                }
            }
        } else {
            // Other key codes are queued as commands directly.
            cmd_pressed(keyCode);
        }

    }

    /**
     * Key release. For key 5, a release within m_keyClickTimeout milliseconds of its own press
     * queues command 5, which is select; a later release or a failed click queues nothing. The
     * pressed look is removed either way. Other keys only stop their repeat.
     */
    public void key_released(int keyCode, int tag) {
        if (keyCode == 5) {
            synchronized (m_syncKeyClick) {

                // A release matches only a press that this view recorded; otherwise the click
                // state is just cleared.
                if (keyCode == m_keyClick) {
                    // Held too long: no select command.
                    if (System.currentTimeMillis() - m_keyClickTime >= m_keyClickTimeout) {
                        m_keyClickFail = true;
                    }
                    // Goes through cmd_pressed, so a lock or pending hotkey still drops it.
                    if (!m_keyClickFail) {
                        cmd_pressed(keyCode);
                    }
                }
                // The pressed look is removed whether or not the click counted.
                if (m_keyClickItem != null) {
                    changeItemPressedState(m_keyClickItem, false);
                    m_keyClickItem = null;
                }
                // Reset for the next press; onUpdate then skips its timeout check.
                m_keyClickFail = true;
                m_keyClick = 0;
                m_keyClickTime = 0;
            }
        } else {
            cmd_released(keyCode);
        }
    }

    /**
     * Queues a typed character as a repeating command: the character goes above the low byte and
     * the low byte is action 0. Example: 'A' (0x41) is queued as 0x4100.
     */
    public void char_pressed(char code) {
        if (m_inputLocked) {
            return;
        }
        // Masked to 16 bits before shifting, so the command stays non-negative.
        _cmdQuery(((code & 0xFFFF) << 8) | 0, true);
    }

    /**
     * Uses the same encoding as char_pressed, so release_cmd finds the matching repeat command.
     */
    public void char_released(char code) {
        release_cmd(((code & 0xFFFF) << 8) | 0);
    }

    /**
     * queue a command, optionally as the repeating one
     *
     */
    private void _cmdQuery(int cmd, boolean is_repeated) {
        // Appends a command for the next onUpdate. Dropped while input is locked or a hotkey click
        // is pending.
        if (m_inputLocked || m_hotkeyItem != null) {
            return;
        }
        synchronized (m_syncCmds) {
            // U.ar_add may return a different array, which replaces m_cmds.
            m_cmds = U.ar_add(cmd, m_cmds, m_cmdCount, RESERVE_CAPACITY);
            m_cmdCount++;
            // A repeating command starts with counter 0 and time 0. Repeats begin only after the
            // queued press itself runs, which sets the counter to 1 and stamps the time.
            if (is_repeated) {
                m_repeatCmd = cmd;
                m_repeatCmdCounter = 0;
                m_repeatCmdTime = 0;
            }
        }
    }

    /**
     * stop repeating the command
     *
     */
    public void release_cmd(int cmd) {
        // Stops the repeat only when the released command is the one repeating; releases of other
        // commands leave it running.
        synchronized (this) {
            if (m_repeatCmd == cmd) {
                m_repeatCmd = 0;
                m_repeatCmdTime = 0;
            }
        }
    }

    /**
     * Top container under a point in the focused form, or null when there is no form or nothing is
     * there.
     */
    public cContainer pickTopContainer(int x, int y) {
        cForm form = getFormFocused();
        if (form != null) {
            cPickResult r = form.pickTopContainer(x, y);
            if (r != null) {
                return r.container;
            }
        }
        return null;
    }

    /**
     * Asks the page's style sheet to reduce its cached objects; null pages and pages without a
     * sheet are ignored.
     */
    public void reduceMemoryUsage(cPage page) {
        if (page != null) {
            cStyleSheet ss = page.getStyleSheet();
            if (ss != null) {
                ss.reduceCachedObjsUse();
            }
        }
    }

    /*
     * CLIENT->VIEW CALLBACK EVENTS
     */
    private cScriptContext __findSystemEventScript(String script_name) {
        // System event lookup: the current page first, then the page pool. Unlike
        // findScriptInPages, forms in the stacks are not searched. The page object is sender and
        // owner.
        cPage page = m_page;
        cScriptContext script_ctx = null;
        if (page != null) {
            cScript script;
            script = page.getScripts().findByVisiblility(script_name, 2);
            if (script != null) {
                cobjPage obj_page = new cobjPage(page);
                script_ctx = new cScriptContext(null, this, page, null, obj_page, obj_page, script, null, null);
            }
        }
        // The pool's lookup builds the context itself.
        if (script_ctx == null) {
            script_ctx = m_pagePool.findScript(script_name, 2);
        }
        return script_ctx;
    }

    /**
     * Queues a system event script when one exists; silently does nothing otherwise.
     */
    private void __execSystemEventScript(String script_name) {
        cScriptContext script_ctx = __findSystemEventScript(script_name);
        if (script_ctx != null) {
            queryExecScript(script_ctx);
        }
    }

    /**
     * Same, with one string argument.
     */
    private void __execSystemEventScript(String script_name, String arg1) {
        cScriptContext script_ctx = __findSystemEventScript(script_name);
        if (script_ctx != null) {
            cVariants args = new cVariants();
            args.appendValue(arg1);
            script_ctx.setArgs(args);
            queryExecScript(script_ctx);
        }
    }

    /**
     * Same, with two string arguments in order.
     */
    private void __execSystemEventScript2(String script_name, String arg1, String arg2) {
        cScriptContext script_ctx = __findSystemEventScript(script_name);
        if (script_ctx != null) {
            cVariants args = new cVariants();
            args.appendValue(arg1);
            args.appendValue(arg2);
            script_ctx.setArgs(args);
            queryExecScript(script_ctx);
        }
    }

    /**
     * A lost connection fires on_connection_lost and any other failure fires on_connection_error;
     * both get the URL and the error text.
     */
    public void onConnectionError(String url, String err, boolean lost_connection) {
        if (lost_connection) {
            TRACE.trace("[CONNECTION ERROR]: url=" + url + "   " + err);
            __execSystemEventScript2("on_connection_lost", url, err);
        } else {
            TRACE.trace("[CONNECTION ERROR]: url=" + url + "   " + err);
            __execSystemEventScript2("on_connection_error", url, err);
        }

    }

    /**
     * Fires on_disconnect; the message is not passed to the script.
     */
    public void onConnectionDisconnect(String msg) {
        __execSystemEventScript("on_disconnect");
    }

    /**
     * Fires on_connect; the message is not passed to the script.
     */
    public void onConnect(String msg) {
        __execSystemEventScript("on_connect");
    }

    /**
     * Trace messages from the connection are not acted on.
     */
    public void onConnectionTrace(String msg) {
    }

    /**
     * connection: need_client_update
     */
    public void onNeedClientUpdate() {
        // Looked up before logging, then on_client_update is queued when a handler exists.
        cScriptContext script_ctx = __findSystemEventScript("on_client_update");

        TRACE.trace("[NEED CLIENT UPDATE]");
        if (script_ctx != null) {
            queryExecScript(script_ctx);
        }
    }

    /**
     * Reads a server error message and hands it to on_server_error as one argument. A failed read
     * leaves the message as an empty string.
     */
    public void onReceivedServerError(DataInputStream stream, cClient client) {
        String err = "";
        try {
            err = stream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
        TRACE.trace("[SERVER ERROR]: " + err);

        {
            // A null context means the search starts at the current page and then goes through the
            // stacks and the pool.
            cScriptContext script_ctx = findScriptInPages("on_server_error", null);
            if (script_ctx != null) {
                cVariants args = new cVariants();
                args.appendValue(err);
                script_ctx.setArgs(args);
                runScript(script_ctx);
            }
        }
    }

    /**
     * A style sheet arrived from the server. It is saved through the client. If the parked page
     * waits for this sheet id, the sheet is attached, the page's files are precached if needed,
     * and the page starts once prepare reports ready; otherwise onUpdate keeps retrying through
     * __prepareStyle.
     */
    public void onReceivedStyle(cStyleSheet style_sheet) {
        synchronized (this) {
            m_client.saveStyleSheet(style_sheet);
            cPage page = m_queryPage;
            // Matched by id only, so the parked page takes whichever version arrived.
            if (page != null && page.getStyleSheetId() == style_sheet.getId()) {
                page._setStyleSheet(style_sheet);
                if (page.isPrecached()) {
                    m_fileCache.precacheFiles(page.collectUsedFiles());
                }
                // 0 means ready; any other value leaves the page parked.
                if (style_sheet.prepare() == 0) {
                    //ok
                    m_queryPage = null;
                    pageStart(page);
                }
            }
        }
    }

    /**
     * Retries the parked page's sheet on each update and starts the page once prepare returns 0.
     * Under the same monitor as pageStart and onReceivedStyle, so the page starts once.
     */
    private void __prepareStyle() {
        synchronized (this) {
            if (m_queryPage != null) {
                cStyleSheet style = m_queryPage.getStyleSheet();
                if (style != null) {
                    // A page still waiting for the server has no sheet yet and is skipped.
                    if (style.prepare() == 0) {
                        cPage page = m_queryPage;
                        //ok
                        m_queryPage = null;
                        pageStart(page);
                    }
                }
            }
        }
    }

    @Override
    public String getLang() {
        return m_client.getLang();
    }

    /**
     * Changes the client's language, then lays out the current page again so its texts use the new
     * language.
     */
    @Override
    public void setLang(String lang) {
        m_client.setLang(lang);
        localizePage(m_page);
    }

    /**
     * Re-lays out a page under the render lock so localized texts are measured again. Null pages
     * and pages without texts are skipped, and errors are logged.
     */
    private void localizePage(cPage page) {
        if (page == null || !page.hasTexts()) {
            return;
        }

        synchronized (m_syncRender) {
            try {
                preprocessPage(page);
            } catch (Throwable t) {
                TRACE.error("localizePage: " + t.toString());

            }
        }

    }

    /**
     * View geometry: screen size comes from the platform, and the view rectangle from setLocation
     * or updateCoords.
     */
    @Override
    public int getScreenWidth() {
        return m_platform.getWidth();
    }

    @Override
    public int getScreenHeight() {
        return m_platform.getHeight();
    }

    @Override
    public String getViewId() {
        return "";
    }

    @Override
    public int getViewX() {
        return m_viewX;
    }

    @Override
    public int getViewY() {
        return m_viewY;
    }

    @Override
    public int getViewW() {
        return m_viewW;
    }

    @Override
    public int getViewH() {
        return m_viewH;
    }

    /**
     * get localized text by text key, if lang_code==null get text for current
     * language
     */
    @Override
    public String getText(String lang_code, String text_key) {
        // Looks up a localized text in the current page only; a null language means the current
        // one, and no current page gives null.
        if (lang_code == null) {
            lang_code = getLang();
        }
        cPage page = m_page;
        return page == null ? null : page.getText(lang_code, text_key);
    }

    /**
     * Default script queue and thread pool, created in the constructor.
     */
    @Override
    public cScriptQue getScriptQue() {
        return m_scriptQue;
    }

    @Override
    public cScriptThreadPool getScriptThreadPool() {
        return m_scriptThreadPool;
    }

    /**
     * Shuts the view down. Running goes false first so tick waits end. Then both stacks are
     * cleared with freeing, the pool is closed, and the thread pool, default queue and named
     * queues are terminated.
     */
    public void close() {
        // Cleared first so sleepTicks and other isRunning loops stop before their queues are torn
        // down.
        m_running = false;
        m_stackFormPopup.clear(true, false);
        m_stackForms.clear(true, false);
        m_pagePool.close();
        m_scriptThreadPool.terminate();
        m_scriptQue.terminate();
        // Hashtable enumeration walks the named queues present at that moment.
        Enumeration enm = m_scriptQues.elements();
        while (enm.hasMoreElements()) {
            ((cScriptQue) enm.nextElement()).terminate();
        }
    }

    /**
     * Creates a named queue for the script's app if none exists; calling it again with the same id
     * does nothing.
     */
    @Override
    public void queNew(String que_id, cScriptContext script_ctx) {
        synchronized (m_scriptQues) {
            // Queue names are per app, so two apps can use the same id without sharing a queue.
            String key = script_ctx.getAppName() + "." + que_id;
            cScriptQue que = (cScriptQue) m_scriptQues.get(key);
            if (que == null) {
                que = new cScriptQue(this, key);
                m_scriptQues.put(key, que);
            }
        }
    }

    /**
     * Stops a named queue and removes it. Stopping happens outside the table lock. The removal, in
     * a finally block, happens only if the table still holds that same queue, so a queue recreated
     * meanwhile by queNew is kept.
     */
    @Override
    public void queStop(String que_id, cScriptContext script_ctx) {
        String key = script_ctx.getAppName() + "." + que_id;
        cScriptQue que = (cScriptQue) m_scriptQues.get(key);
        if (que != null) {
            try {
                que.stop();
            } finally {
                synchronized (m_scriptQues) {
                    if ((cScriptQue) m_scriptQues.get(key) == que) {
                        m_scriptQues.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Switches the page's style sheet to a named font set. The active set's name gives true at
     * once, and an unknown name gives false. After a switch, the call blocks until the sheet is
     * prepared, pumping file loads meanwhile. Then pages in the pool and both stacks are prepared
     * and laid out again, and the choice is saved.
     */
    @Override
    public boolean changeFontset(cPage page, String name) {
        boolean ok = false;
        if (name != null) {
            synchronized (m_syncRender) {
                cStyleSheet style = page.getStyleSheet();
                cFontPool fp = style.getFontPool();
                // The active set by name: nothing to do.
                if ((fp.fontset().getId().equals(name))) {
                    ok = true;
                } else {
                    int index = fp.fontsetIndex(name);
                    if (index != -1 && style._setFontset(fp.fontsetGet(index))) {
                        // the new set's fonts are made by prepare, from files that may still load
                        while (style.prepare() != 0) {
                            // This loop runs under the render lock, so drawing waits until the
                            // font files have loaded.
                            m_fileCache.queryNeedContent();
                            m_fileCache.waitLoading();
                        }
                        // preprocess other pages ! or free their measuring temp data
                        m_pagePool.prepareReprocess();
                        // Every holder is prepared before any is reprocessed, in pool, main stack,
                        // popup stack order.
                        m_stackForms.prepareReprocess();
                        m_stackFormPopup.prepareReprocess();
                        m_pagePool.reprocessPages(style);
                        m_stackForms.reprocessPages(style);
                        m_stackFormPopup.reprocessPages(style);
                        // Saved so the client keeps the choice for this sheet.
                        m_client.saveStyleSheetConfig(style);
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Switches the active palette by name. Colours need no layout, so after the switch only the
     * choice is saved. An unknown name gives false, and the active one gives true.
     */
    @Override
    public boolean changePalette(cPage page, String name) {
        boolean ok = false;
        if (name != null) {
            synchronized (m_syncRender) {
                cStyleSheet style = page.getStyleSheet();
                cPalettes palettes = style.getPalettes();
                if (palettes.getActive().getId().equals(name)) {
                    ok = true;
                } else {
                    int index = palettes.indexOf(name);
                    // A switch that _setPalette refuses also gives false.
                    if (index != -1 && style._setPalette(palettes.get(index))) {
                        m_client.saveStyleSheetConfig(style);
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Switches the skin by name like changeFontset, without waiting for loads. Pages in the pool
     * and both stacks are prepared, laid out again, and the choice saved.
     */
    @Override
    public boolean changeSkin(cPage page, String name) {
        boolean ok = false;
        if (name != null) {
            synchronized (m_syncRender) {
                cStyleSheet style = page.getStyleSheet();
                cSkins skins = style.getSkins();
                if (skins.skin().getId().equals(name)) {
                    ok = true;
                } else {
                    int index = skins.indexOf(name);
                    if (index != -1 && style._setSkin(skins.get(index))) {
                        // preprocess other pages ! or free their measuring temp data
                        m_pagePool.prepareReprocess();
                        m_stackForms.prepareReprocess();
                        m_stackFormPopup.prepareReprocess();
                        m_pagePool.reprocessPages(style);
                        m_stackForms.reprocessPages(style);
                        m_stackFormPopup.reprocessPages(style);
                        // Saved only after every page was reprocessed.
                        m_client.saveStyleSheetConfig(style);
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Thin wrappers over the preprocessor; they throw whatever it throws.
     */
    private void preprocessPage(cPage page) throws Throwable {
        m_preprocessor.preprocessPage(page);
    }

    private void preprocessForm(cForm form, int x, int y, int w, int h) throws Throwable {
        m_preprocessor.preprocessForm(form, x, y, w, h);
    }

    @Override
    public void reprocessPage(cPage page) throws Throwable {
        m_preprocessor.reprocessPage(page);
    }

    /**
     * Lays out a whole form again, or defers it while beginChanges is active. Deferred forms are
     * queued once each and laid out in endChanges. A null form is ignored.
     */
    private void repreprocessForm(cForm form) throws Throwable {
        if (form == null) {
            return;
        }
        // Inside a change batch, layout is postponed so many edits cost one pass.
        if (m_changesCounter > 0) {
            synchronized (m_rereprocessForm) {
                // Duplicates are skipped, so a form edited many times is laid out once.
                if (m_rereprocessForm.indexOf(form) == -1) {
                    m_rereprocessForm.addElement(form);
                }
                return;
            }
        }
        m_preprocessor.reprocessForm(form);
    }

    /**
     * Frees a page's layout data under the render lock, so the renderer never sees it half freed.
     */
    private void free(cPage page) {
        synchronized (m_syncRender) {
            m_preprocessor.free(page);
        }
    }

    /**
     * Lays out the smallest part that a change needs. A container without layout is skipped, and
     * one of zero width or height makes the whole form be laid out. Otherwise the container is
     * laid out; if its size stayed the same, its layout is updated and marked changed. If the size
     * changed, the container that holds its parent item follows, up to the form.
     */
    private void repreprocessContainer(cContainer container) throws Throwable {
        // No layout yet means the form was never laid out, so there is nothing to update.
        if (container.m_layout == null) {
            return;
        }
        // A zero-size container cannot be measured on its own, so the whole form is laid out.
        if (container.m_bounds.w == 0 || container.m_bounds.h == 0) {
            repreprocessForm(container.getForm());
            return;
        }

        // check if change sizes repaginate page or just repreprocess the form
        for (cContainer cur = container; cur != null; ) {

            // The size before layout, compared afterwards to decide whether the parent is
            // affected.
            int w, h;
            w = cur.m_bounds.w;
            h = cur.m_bounds.h;
            // Example: text grows and container C goes from height 100 to 120, so the container
            // holding C's parent item is laid out next. If that one keeps its size, the walk stops
            // there.
            m_preprocessor.reprocessContainer(cur);
            // check if cur container layout changed
            if (w != cur.m_bounds.w || h != cur.m_bounds.h) {
                // requires form repreprocess !!
                {
                    // A top-level container that changed size affects the whole form.
                    cItem item = cur.getParentItem();
                    if (item == null) {
                        repreprocessForm(cur.getForm());
                        return;
                    } else {
                        // Climbs one level: the container that holds the item owning cur.
                        cur = item.getParentContainer();
                    }
                }
                continue;

            }
            // Size unchanged: only positions inside this container need updating, and the change
            // mark makes it redraw.
            m_preprocessor.updateLayout(cur);
            cur.changedNew();
            return;
        }
    }

    /**
     * Releases preprocessor data of a container or an item before it is removed.
     */
    private void release(cContainer container) {
        m_preprocessor.release(container);
    }

    private void release(cItem item) {
        m_preprocessor.release(item);
    }

    /**
     * Shows a container's owning item as pressed or not. The container must have a parent item.
     * Nothing happens when the state already matches, and on_item_pressed fires only when
     * pressing, with the container as its target.
     */
    private void changeContainerPressedState(cContainer r, boolean state) {
        cItem item = r.getParentItem();
        if (!(item.isPressedState() ^ state)) {
            return;
        }
        synchronized (m_syncRender) {
            item.setPressedState(state);
        }
        if (state) {
            _exec_item_script("on_item_pressed", item.getForm(), r, null, null);
        }
    }

    /**
     * Shows an item as pressed or not; the parameter is any item despite its name. Nothing happens
     * when the state already matches, and on_item_pressed fires only when pressing.
     */
    private void changeItemPressedState(cItem m_pointerClickItem, boolean state) {
        if (!(m_pointerClickItem.isPressedState() ^ state)) {
            return;
        }
        synchronized (m_syncRender) {
            m_pointerClickItem.setPressedState(state);
        }
        // Release fires no event, so scripts see presses but not the release.
        if (state) {
            _exec_item_script("on_item_pressed", m_pointerClickItem.getForm(), m_pointerClickItem.getParentContainer(), m_pointerClickItem, null);
        }
    }

    //
    // INTERNAL STORAGE
    public String pageFileName(String app_name, String page_name) {
        // Storage name of a saved page. The platform's own app stores its "offline" page under a
        // fixed name. Other pages use "pg_<app>_<page>.f", for example app "shop" and page "home"
        // give "pg_shop_home.f".
        if (m_platform.getAppName().equals(app_name) && page_name.equals("offline")) {
            return "pg_offline.f";
        }
        // The name joins app and page with '_' characters, so different pairs can map to the same
        // file when the names themselves contain '_'.
        return "pg_" + app_name + '_' + page_name + ".f";
    }

    /**
     * A page exists when it is in storage or among the bundled resources.
     */
    @Override
    public boolean pageExists(cScriptContext context, String page_name, String app_name) {
        String fname = pageFileName(app_name, page_name);
        // Storage is checked first; a bundled resource also counts.
        return m_platform.getStorage().exists(fname)
                || m_platform.getResources().loadResourceFile(fname) != null;
    }

    /**
     * Removes a saved page of the calling script's app; bundled resources are not touched.
     */
    @Override
    public void pageRemove(cScriptContext context, String page_name) {
        String fname = pageFileName(context.getAppName(), page_name);
        m_platform.getStorage().remove(fname);
    }

    /**
     * Saves a page's bytes under the calling app's name. Errors are reported to the script and
     * give false.
     */
    @Override
    public boolean pageSave(cScriptContext context, cPage page, String page_name) {
        boolean ok = false;
        try {
            String fname = pageFileName(context.getAppName(), page_name);
            // Serialized by the page itself with getBytes(false).
            byte[] data = page.getBytes(false);
            m_platform.getStorage().save(fname, data);
            ok = true;
        } catch (Throwable t) {
            t.printStackTrace();
            context.error("[pageSave]\npage_name:" + page_name + "\n" + t);
        }
        return ok;
    }

    /**
     * loads page from application internal storage returns null if errors
     */
    @Override
    public cPage pageLoad(cScriptContext context, String page_name, String app_name) {
        try {
            String file_name = pageFileName(app_name, page_name);
            // Storage is tried first, then bundled resources; a page found in neither gives null.
            byte[] data = m_platform.getStorage().load(file_name);
            if (data != null) {
                // Parsed with load set, so onReceivedPage does not save it again; it then starts
                // like a received page.
                return onReceivedPage(new DataInputStream(new ByteArrayInputStream(data)), data, true);
            } else {
                InputStream in = m_platform.getResources().loadResourceFile(file_name);
                if (in != null) {
                    // The resource size is taken from available() and read fully before parsing.
                    data = new byte[in.available()];
                    new DataInputStream(in).readFully(data);
                    return onReceivedPage(new DataInputStream(new ByteArrayInputStream(data)), data, true);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            context.error("[pageLoad]\npage_name:" + page_name + "\n" + t);
        }
        return null;
    }

    /**
     * Resizes the view. Under the renderer's lock it stores the new rectangle, lays out the
     * current page again and resizes the render buffers. Then forms in both stacks and the pool
     * are resized, and on_size_changed fires. Errors are printed and stop the rest of the
     * sequence.
     */
    public void updateCoords(int x, int y, int w, int h) {
        try {
            // Locks the renderer object itself, which requires a renderer to be set.
            synchronized (m_render) {
                m_viewX = x;
                m_viewY = y;
                m_viewW = w;
                m_viewH = h;
                preprocessPage(m_page);
                m_render.updateBuffers();
            }
            // Stacked forms and pooled pages are resized after the lock is released.
            m_stackFormPopup.resize(m_preprocessor);
            m_stackForms.resize(m_preprocessor);
            m_pagePool.resize(m_preprocessor);

            // Scripts hear of the new size only after every holder was resized.
            __execSystemEventScript("on_size_changed");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Nesting depth of beginChanges and endChanges calls; while above zero, form layouts are
     * deferred.
     */
    private int m_changesCounter;

    /**
     * Read by hosts that want to know whether scripts have locked input.
     */
    public boolean isInputLocked() {
        return m_inputLocked;
    }

    /**
     * True inside a change batch.
     */
    public boolean isChanging() {
        return m_changesCounter != 0;
    }

    /**
     * Opens a change batch. Calls must be paired with endChanges, or deferred forms never get laid
     * out.
     */
    @Override
    public void beginChanges() {
        m_changesCounter++;
    }

    /**
     * Closes a change batch. When the outermost one ends, the deferred forms are laid out in the
     * order they were queued. Each error is printed and the others still run.
     */
    @Override
    public void endChanges() {
        m_changesCounter--;
        if (m_changesCounter == 0) {
            // The size is checked again after each removal, so forms queued during a layout are
            // handled too.
            while (m_rereprocessForm.size() > 0) {
                cForm form;
                // Each form is taken under the vector's lock and laid out outside it.
                synchronized (m_rereprocessForm) {
                    form = (cForm) m_rereprocessForm.firstElement();
                    m_rereprocessForm.removeElementAt(0);
                }
                try {
                    m_preprocessor.reprocessForm(form);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * The client this view was built with.
     */
    @Override
    public IClient getClient() {
        return m_client;
    }

    /**
     * The movement interface is answered with constants here: one move point, setters ignored,
     * nothing moving, and -1 from both move calls.
     */
    @Override
    public int getMovePoints() {
        return 1;
    }

    @Override
    public void setMovePoints(int v) {
    }

    @Override
    public boolean isMoving(int obj_id) {
        return false;
    }

    @Override
    public void stopMoving(int obj_id, boolean interrupt_stack) {
    }

    @Override
    public int move(cObj obj, int time, int mode, int dir) {
        return -1;
    }

    @Override
    public int moveTo(cObj obj, cObj relobj, int time, boolean is_absolute) {
        return -1;
    }

    /**
     * Orientation requests pass straight to the platform.
     */
    @Override
    public void oriantationAuto() {
        m_platform.setOrientationSensor();
    }

    @Override
    public void oriantationPortrait() {
        m_platform.setOrientationPortrait();
    }

    @Override
    public void oriantationLandscape() {
        m_platform.setOrientationLandscape();
    }

    /**
     * Lets the platform pick and prepare a file and sends it as a type-7 packet. Returns -1 for a
     * null mask or negative sizes, the data length when data came back, and otherwise the
     * platform's result code.
     */
    @Override
    public int uploadFile(cScriptContext context, String file_mask, int imgw, int imgh, boolean grascalse, int file_limit) {
        // Negative sizes and a missing mask are refused before asking the platform.
        if (file_mask == null || imgw < 0 || imgh < 0) {
            return -1;
        }
        // Blocks while the platform runs its picker; the result code is read right after.
        byte[] data = m_platform.uploadFile(file_mask, imgw, imgh, grascalse, file_limit);
        int read = m_platform.getUploadResultCode();
        // No data means the platform's code is returned unchanged.
        if (data != null) {
            byte[] query_data = null;
            try {
                ByteArrayOutputStream bbuf = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bbuf);
                out.writeUTF(context.getAppName());
                out.writeUTF(file_mask);
                // Layout: app name, mask, an int length, then the bytes.
                out.writeInt(data.length);

                if (data.length > 0) {
                    out.write(data);
                }
                query_data = bbuf.toByteArray();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Sent through the same transport as every other request.
            querySendFile(new cFile(7, query_data));
            read = data.length;
        }
        return read;
    }

    /**
     * Asks the server to precache a page for a port, sending port and page name as a type-8
     * packet. Returns true once the packet was handed to the transport.
     */
    @Override
    public boolean precachePort(String port, String page_name) {
        boolean success = false;
        try {
            // The file cache's query count goes up before sending, so the cache knows a response
            // is pending.
            m_fileCache.incQueryCount();
            ByteArrayOutputStream bbuf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bbuf);
            out.writeUTF(port);
            out.writeUTF(page_name);
            byte[] data = bbuf.toByteArray();
            querySendFile(new cFile(8, data));
            success = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return success;
    }
}
