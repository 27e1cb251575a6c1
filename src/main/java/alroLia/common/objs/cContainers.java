/*
 * Holds the ordered containers of a page, and optionally of a form, and tracks which one has focus
 * along with an optional tab order, saving and loading them all. add and remove keep each
 * container's m_index equal to its list position, and m_focused indexes the same list, so both
 * shift together. Lookups by id, uid or hotkey scan the containers in list order and return the
 * first match, reaching nested containers through each container's own find methods. Focus moves
 * between containers follow m_tabs when it is set and list order otherwise, wrapping at the ends
 * and skipping containers that have nothing focusable.
 */
package alroLia.common.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;

public class cContainers implements IPersistant {
    /**
     * Containers in list order; each one's position equals its m_index.
     */
    private final Vector m_items = new Vector();
    private cPage m_page;
    private cForm m_form;
    /**
     * List index of the focused container, or -1 when none has focus.
     */
    private int m_focused = -1;
    /**
     * Optional tab order in which each byte is a container index into m_items; null means plain
     * list order.
     */
    private byte[] m_tabs;

    public cContainers(cPage page) {
        m_page = page;
    }

    public cContainers(cPage page, cForm form) {
        m_page = page;
        m_form = form;
    }

    public cPage getPage() {
        return m_page;
    }

    public cForm getForm() {
        return m_form;
    }

    public cContainer getFocused() {
        return m_focused == -1 ? null : get(m_focused);
    }

    /**
     * Follows the focused item of each container down through its child container and returns the
     * innermost container reached.
     */
    public cContainer getFocusedDeep() {
        if (m_focused == -1) {
            return null;
        }
        cContainer cont = get(m_focused);
        while (cont != null) {
            cItem focused = cont.getFocusedDeep();
            if (focused == null || focused.getChildContainer() == null) {
                break;
            }
            cont = focused.getChildContainer();
        }
        return cont;
    }

    /**
     * Both the old and the new focused container get changedNew, so each learns of the change;
     * passing null clears focus.
     */
    public void focusContainer(cContainer focused) {
        cContainer prev = getFocused();
        if (prev == focused) {
            return;
        }
        if (prev != null) {
            prev.changedNew();
        }
        if (focused == null) {
            m_focused = -1;
        } else {
            m_focused = focused.getIndex();
            focused.changedNew();
        }
    }

    public int count() {
        return m_items.size();
    }

    public cContainer get(int index) {
        // -1 maps to null, so callers can pass m_focused or a failed lookup straight in.
        return index == -1 ? null : (cContainer) m_items.elementAt(index);
    }

    /**
     * Position of cont within the tab order, or -1 when there is no tab order or cont is not in
     * it.
     */
    public int tabIndex(cContainer cont) {
        if (m_tabs == null) {
            return -1;
        }
        int count = m_tabs.length;
        for (int i = 0; i < count; i++) {
            if (get(m_tabs[i]) == cont) {
                return i;
            }
        }
        return -1;
    }

    public int index(String id) {
        return index(id, -1);
    }

    public int index(String id, int hint) {
        if (hint != -1 && get(hint).equals(id)) {
            return hint;
        }
        int count = count();
        // Containers with a null id never match, and the first matching position wins.
        for (int i = 0; i < count; i++) {
            cContainer cont = get(i);
            if (cont.getId() != null && cont.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks this level's ids first, then asks each container, from last to first, to search its
     * nested containers.
     */
    public cContainer findContainer(String id) {
        int index = index(id);
        if (index == -1) {
            for (int i = count() - 1; i >= 0; i--) {
                cContainer rc = get(i).findContainer(id);
                if (rc != null) {
                    return rc;
                }
            }
            return null;
        }
        return get(index);
    }

    public void add(cContainer cont) {
        m_items.addElement(cont);
        cont.m_index = count() - 1;
    }

    /**
     * Later containers shift down by one. For example, with five containers and focus at 3,
     * remove(1) sets m_focused to 2 and lowers m_index on the containers now at 1..3; removing the
     * focused container clears focus.
     */
    public void remove(int index) {
        m_items.removeElementAt(index);
        if (m_focused == index) {
            m_focused = -1;
        } else if (m_focused > index) {
            m_focused--;
        }
        for (int i = count() - 1; i >= index; i--) {
            get(i).m_index--;
        }
    }

    /**
     * cont must be in the list, because indexOf gives -1 otherwise and removeElementAt throws on
     * that.
     */
    public void remove(cContainer cont) {
        int index = m_items.indexOf(cont);
        remove(index);
    }

    public byte[] getTabs() {
        return m_tabs;
    }

    public void setTabs(byte[] tabs) {
        m_tabs = tabs;
    }

    private void reset() {
        m_items.removeAllElements();
        m_tabs = null;
    }

    @Override
    public void save(DataOutputStream out) throws Throwable {
        out.writeShort(m_items.size());
        for (int i = 0; i < m_items.size(); i++) {
            get(i).save(out);
        }
        if (m_tabs != null) {
            U.writeByteArrayB(out, m_tabs);
        } else {
            out.writeByte(0);
        }
    }

    @Override
    public void load(DataInputStream in, int version) throws Throwable {
        // The list and tabs are emptied first, so loading replaces the contents instead of
        // appending to them.
        reset();
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Each container is built with the page engine and this collection as its owner before
            // it reads its data.
            cContainer cont = new cContainer(getEngine(), this);
            cont.load(in, version);
            add(cont);
        }
        // The tab length is one unsigned byte, and zero reads back as no tab order.
        int countTabs = in.readUnsignedByte();
        if (countTabs == 0) {
            m_tabs = null;
        } else {
            m_tabs = U.readByteArray(in, countTabs);
        }
    }

    public cEngine getEngine() {
        return m_page.getEngine();
    }

    public cScriptContext findHotScriptCall(IView view, String hotkey) {
        int count = count();
        cScriptContext context;
        for (int i = 0; i < count; i++) {
            cContainer cont = get(i);
            context = cont.findHotScriptCall(view, hotkey);
            if (context != null) {
                return context;
            }
        }
        return null;
    }

    public cItem findItemByHotkey(String hotkey) {
        int count = count();
        cItem item;
        for (int i = 0; i < count; i++) {
            cContainer cont = get(i);
            item = cont.findByHotkey(hotkey);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * A null or empty contId searches every container in order; otherwise only the container found
     * by findContainer, which may be nested, is searched.
     */
    public cItem findItemByUid(int uid, String contId) {
        if (contId == null || contId.length() <= 0) {
            int count = count();
            for (int i = 0; i < count; i++) {
                cContainer cont = get(i);
                cItem item = cont.findByUid(uid);
                if (item != null) {
                    return item;
                }
            }
        } else {
            cContainer cont = findContainer(contId);
            if (cont != null) {
                return cont.findByUid(uid);
            }
        }
        return null;
    }

    public cItem findItemById(String id, String contId) {
        if (contId == null || contId.length() <= 0) {
            int count = count();
            for (int i = 0; i < count; i++) {
                cContainer cont = get(i);
                cItem item = cont.findById(id);
                if (item != null) {
                    return item;
                }
            }
        } else {
            cContainer cont = findContainer(contId);
            if (cont != null) {
                return cont.findById(id);
            }
        }
        return null;
    }

    /**
     * Focuses the first container, in tab order when set, whose moveFocusFirst succeeds; m_focused
     * is set directly, without changedNew calls.
     */
    public void moveFocusFirst() {
        int i;
        if (m_tabs == null) {
            for (i = 0; i < count(); i++) {
                cContainer cont = get(i);
                if (cont.moveFocusFirst()) {
                    m_focused = i;
                    return;
                }
            }
        } else {
            for (i = 0; i < m_tabs.length; i++) {
                byte order = m_tabs[i];
                cContainer cont = get(order);
                if (cont.moveFocusFirst()) {
                    m_focused = order;
                    return;
                }
            }
        }
    }

    public void focusNextContainer() {
        focusNextContainer(false);
    }

    public void focusNextContainer(boolean aligned) {
        focusNextContainer(getFocused(), aligned);
    }

    /**
     * left starts at the number of candidates, so each one is tried at most once.
     */
    public void focusNextContainer(cContainer from, boolean aligned) {
        focusNextContainer(from, aligned, m_tabs == null ? count() : m_tabs.length);
    }

    /**
     * Picks the entry after from, wrapping to the first; with no from it starts at the first
     * entry. A from missing from the tab order makes tabIndex return -1, so the search restarts at
     * m_tabs[0].
     */
    private void focusNextContainer(cContainer from, boolean aligned, int left) {
        int index = 0;
        if (m_tabs != null) {
            if (from == null) { // first
                index = m_tabs[0];
            } else {
                int count = m_tabs.length;
                int current = tabIndex(from);
                if (current + 1 < count) {
                    index = m_tabs[current + 1];
                } else {
                    index = m_tabs[0];
                }
            }
        } else {  // m_items
            if (from == null) { // first
                index = 0;
            } else {
                int count = count();
                int current = m_items.indexOf(from);
                // At the last container index stays 0, which wraps to the first container.
                if (current + 1 < count) {
                    index = current + 1;
                }
            }
        }
        if (index == -1) {
            return;
        }
        cContainer cont = get(index);
        // Stops once it has wrapped back to the start; the step budget in left ends recursion when
        // no container is focusable.
        if (cont == from) {
            return;
        }
        // Containers with nothing focusable are skipped by recursing from them. For example, with
        // A, B, C in list order, starting from A and B empty, the recursion from B reaches C,
        // which gets focus.
        if (cont.getFocusableCount() == 0) { // try next
            if (left > 0) {
                focusNextContainer(cont, aligned, left - 1);
            }
        } else {
            // With aligned set, focus in the new container is placed from the bounds of the item
            // focused in the old one; the bounds are null when nothing was focused.
            if (aligned) {
                cItem oldFocused = from == null ? null : from.getFocusedDeep();
                cont.moveFocusUpMax(oldFocused == null ? null : oldFocused.m_bounds);
            }
            cont.focus();
        }
    }

    public void focusPrevContainer() {
        focusPrevContainer(false);
    }

    public void focusPrevContainer(boolean aligned) {
        focusPrevContainer(getFocused(), aligned);
    }

    public void focusPrevContainer(cContainer from, boolean aligned) {
        focusPrevContainer(from, aligned, m_tabs == null ? count() : m_tabs.length);
    }

    /**
     * Mirror of the forward search: it steps to the previous entry and wraps to the last, while a
     * null from still starts at the first entry; aligned placement uses moveFocusDownMax.
     */
    private void focusPrevContainer(cContainer from, boolean aligned, int left) {
        int index = -1;
        if (m_tabs != null) {
            if (from == null) {
                index = m_tabs[0];
            } else {
                int count = m_tabs.length;
                int current = tabIndex(from);
                if (current - 1 >= 0) {
                    index = m_tabs[current - 1];
                } else {
                    index = m_tabs[count - 1];
                }
            }
        } else {  // m_items
            if (from == null) {
                index = 0;
            } else {
                int count = count();
                int current = m_items.indexOf(from);
                if (current - 1 >= 0) {
                    index = current - 1;
                } else {
                    index = count - 1;
                }
            }
        }
        if (index == -1) {
            return;
        }
        cContainer cont = get(index);
        // With a single candidate the step wraps back to from and ends here.
        if (cont == from) {
            return;
        }
        if (cont.getFocusableCount() == 0) { // try previous
            if (left > 0) {
                focusPrevContainer(cont, aligned, left - 1);
            }
        } else {
            if (aligned) {
                cItem oldFocused = from == null ? null : from.getFocusedDeep();
                cont.moveFocusDownMax(oldFocused == null ? null : oldFocused.m_bounds);
            }
            cont.focus();
        }
    }

}
