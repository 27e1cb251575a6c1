/*
 * Holds the stack of open forms for one view, with the current form on top. Opening, closing and
 * trimming forms tell the view through formEnter and formExit and keep each form's shown flag in
 * step. Most lookups and changes lock on this object; searches run from top to bottom, and the
 * page-level searches skip cached pages and visit each page once, since several forms can share a
 * page. It also runs restyle and resize passes over the pages of the stacked forms.
 */
package alroLia.common.objs;

import java.util.Stack;
import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.IView;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cPreprocessor;

public class cFormStack {
    /**
     * Raw stack whose elements are all cForm; index 0 is the bottom and size()-1 the current form.
     */
    private final Stack _stack = new Stack();
    private IView m_view;

    public cFormStack(IView view) {
        m_view = view;
    }

    public int size() {
        return _stack.size();
    }

    public cForm get(int index) {
        return (cForm) _stack.elementAt(index);
    }

    public cForm peek() {
        // Returns null on an empty stack instead of letting Stack throw.
        return _stack.size() == 0 ? null : (cForm) _stack.peek();
    }

    public void clear() {
        clear(true, true);
    }

    /**
     * Pops one form at a time so that each popped form gets its own formExit call.
     */
    public void clear(boolean runHook, boolean synchronous) {
        while (size() > 0) {
            closeForm(runHook, synchronous);
        }
    }

    /**
     * Finds the nearest form below the top whose page belongs to another app. With stack [a1, b1,
     * b2] and b2 on top, it returns a1; it returns null with fewer than two forms or when all
     * forms share the top's app.
     */
    public cForm findPrevModulteForm() {
        cForm form = null;
        synchronized (this) {
            int lastIndex = size() - 1;
            if (lastIndex > 0) {
                String app = peek().getPage().getAppName();
                int i = lastIndex - 1;
                for (; i >= 0; --i) {
                    cForm f = get(i);
                    if (!f.getPage().getAppName().equals(app)) {
                        form = f;
                        break;
                    }
                }
            }
        }
        return form;
    }

    /**
     * Returns 0 for null or when the form is already on top, -1 when the form is deeper and the
     * stack is unwound down to it, and 1 when it is pushed.
     */
    public int openForm(cForm form, boolean removeCurrentForm) {
        if (form == null) {
            return 0;
        }
        synchronized (this) {
            if (peek() == form) {
                return 0;
            }

            int index = indexOfForm(form);
            if (index != -1) {
                // show this form
                int lastIndex = size() - 1;
                // Example: in [F0, F1, F2, F3], opening F1 pops F3 with hooks but without
                // rendering, closes no middle forms, then pops F2 with rendering, leaving F1 on
                // top.
                if (index == lastIndex - 1) {
                    // this form in stack right before current - return back
                    closeForm(true, true);
                } else if (index <= lastIndex - 2) {
                    // this form in stack much before current - return to it
                    // for current form only - but call animation hooks, then
                    // hide!
                    closeForm(true, false);
                    lastIndex -= 1;
                    for (int i = lastIndex - 1; i >= index + 1; i--) {
                        closeForm(false, false);
                    }
                    // actually close current form - run animation and render
                    // it!
                    closeForm(false, true);
                }
                return -1; // already open
            } else {
                if (removeCurrentForm) {
                    // The replaced form is popped with hooks run but without a synchronous render.
                    cForm old = (cForm) _stack.pop();
                    if (old != null) {
                        m_view.formExit(this, old, true, false);
                    }
                }
                _stack.push(form);
                form.setShown(true);
                m_view.formEnter(this, form);
                TRACE.trace("^^^^ form stack size: " + _stack.size());
            }
        }
        return 1;
    }

    /**
     * Pops the form only when it is on top; a deeper form is marked hidden and exited but stays in
     * the stack. Returns false if the form is not there.
     */
    public boolean closeForm(cForm form) {
        synchronized (this) {
            if (peek() != form) {
                // Starts at size()-2 because the top form was already compared above.
                for (int i = size() - 2; i >= 0; --i) {
                    cForm frm = get(i);
                    if (frm == form) {
                        frm.setShown(false);
                        m_view.formExit(this, frm, false, false);
                        return true;
                    }
                }
                return false; // form not in stack
            }
            cForm f = closeForm();
            return f != null;
        }
    }

    public cForm closeForm() {
        return closeForm(true, true);
    }

    /**
     * Returns the popped form, or null without any call to the view when the stack is empty.
     */
    public cForm closeForm(boolean runHook, boolean synchronous) {
        synchronized (this) {
            cForm form = _stack.size() == 0 ? null : (cForm) _stack.pop();
            if (form != null) {
                form.setShown(false);
                m_view.formExit(this, form, runHook, synchronous);
            }
            return form;
        }
    }

    /**
     * Keeps the top form. With a null argument it removes every form beneath it. Otherwise it
     * finds the nearest form below the top that has the top's app and an id equal to the argument,
     * and removes that form and everything above it except the top. Example: [x, y, z, top] with
     * "y" leaves [x, top]. It changes nothing when there is no match.
     */
    public void removeAllUntilLast(String startFormAppName) {
        synchronized (this) {
            int removeIndex;

            // find last form with the given id in the same app as the top form
            int index = size() - 1;
            if (index > 0) {
                if (startFormAppName != null) {
                    String app = peek().getPage().getAppName();
                    removeIndex = -1;
                    int i = index - 1;
                    for (; i >= 0; --i) {
                        cForm form = (cForm) _stack.elementAt(i);
                        if (form.getPage().getAppName().equals(app)) {
                            if (form.getId().equals(startFormAppName)) {
                                removeIndex = i;
                                break;
                            }
                        }
                    }
                    if (removeIndex == -1) {
                        return;
                    }
                } else {
                    removeIndex = 0;
                }

                // remove the rest
                for (int i = index - 1; i >= removeIndex; --i) {
                    cForm form = (cForm) _stack.elementAt(i);
                    if (form != null) {
                        m_view.formExit(this, form, false, false);
                    }
                    _stack.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Compares by identity and returns the topmost index, or -1.
     */
    public int indexOfForm(cForm form) {
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                if ((cForm) _stack.elementAt(i) == form) {
                    return i;
                }
            }
            return -1;
        }
    }

    public boolean hasPage(cPage page) {
        return indexOfPage(page) != -1;
    }

    public int indexOfPage(cPage page) {
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                if (((cForm) _stack.elementAt(i)).getPage() == page) {
                    return i;
                }
            }
            return -1;
        }
    }

    public cVariant findVarInStackPages(String name, int visibility) {
        // Pages already searched; several stacked forms can share one page, so this keeps a page
        // from being searched twice.
        Vector used = new Vector(_stack.size());
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                if (page.isCached()) {
                    continue;
                }
                if (used.indexOf(page) != -1) {
                    continue;
                }
                used.addElement(page);
                cVariant v = page.getVars().findByVisibility(name, visibility);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * The first match from the top wins; the context carries the form that owns the page, with no
     * this object and no arguments.
     */
    public cScriptContext findScriptInStackPages(String name, int visibility) {
        cScriptContext sc = null;

        Vector used = new Vector(_stack.size());
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                cForm form = (cForm) _stack.elementAt(i);
                cPage page = form.getPage();
                if (page.isCached()) {
                    continue;
                }
                if (used.indexOf(page) != -1) {
                    continue;
                }
                used.addElement(page);
                cScript script = page.getScripts().findByVisiblility(name, visibility);
                if (script != null) {
                    sc = new cScriptContext( //
                            null, // context
                            m_view, page, form, null, null, //
                            script, null, null // no this, no params
                    );
                    break;
                }
            }
        }
        return sc;
    }

    public boolean hasForm(cForm form) {
        return _stack.indexOf(form) != -1;
    }

    public cForm findFormInStackPages(String name, int visibility) {
        Vector used = new Vector(_stack.size());
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                if (page.isCached()) {
                    continue;
                }
                if (used.indexOf(page) != -1) {
                    continue;
                }
                used.addElement(page);
                cForm f = page.getForms().findByVisibility(name, visibility);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Both the app and the page name must match; the topmost such page is returned.
     */
    public cPage findPage(String pageName, String appName) {
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                if (page.getAppName().equals(appName)) {
                    if (page.getName().equals(pageName)) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    public cPage findPage(String pageName) {
        synchronized (this) {
            for (int i = _stack.size() - 1; i >= 0; --i) {
                cForm form = (cForm) _stack.elementAt(i);
                cPage page = form.getPage();
                if (page.getName().equals(pageName)) {
                    return form.getPage();
                }
            }
        }
        return null;
    }

    /**
     * Reprocesses only pages that use the given style sheet, once per pass thanks to the
     * reprocessed flag, so prepareReprocess must clear the flags first. A page that fails is
     * logged and still marked done, so the pass moves on and does not retry it.
     */
    public void reprocessPages(cStyleSheet forSs) {
        synchronized (this) {
            for (int i = size() - 1; i >= 0; --i) {

                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                if (page.isReprocessed()) {
                    continue;
                }

                if (page.getStyleSheet() == forSs) {
                    try {
                        m_view.reprocessPage(page);
                    } catch (Throwable e) {
                        TRACE.error("cFormStack.reprocessPages: " + e.toString());
                        e.printStackTrace();
                    }

                    page.setReprocessed(true);
                }
            }
        }
    }

    public void prepareReprocess() {
        synchronized (this) {
            int i = size() - 1;
            for (; i >= 0; --i) {
                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                page.setReprocessed(false);
            }
        }
    }

    /**
     * Passes the page of every stacked form, so a shared page is offered more than once; a failure
     * is printed and the loop goes on.
     */
    public void resize(cPreprocessor prep) {
        synchronized (this) {
            int i = size() - 1;
            for (; i >= 0; --i) {
                cPage page = ((cForm) _stack.elementAt(i)).getPage();
                try {
                    prep.reprocessPageIfSizeChanged(page);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
