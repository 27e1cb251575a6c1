/*
 * A form on a page: it owns a list of containers, its own scripts, a flags byte and the timestamps
 * that decide whether it needs a redraw. Focus moves, hotkey lookup, hit testing and scroll
 * animation are handed to the containers, mostly to whichever container holds focus. save and load
 * write and read fields in one fixed order, and the loading-progress box and its two style ids
 * follow only when that flag bit is set. The style is resolved through the page's style sheet
 * skin, and the skin's last returned index is kept as a hint for the next lookup.
 */
package alroLia.common.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cScripts;
import alroLia.common.script.cVariants;
import alroLia.common.script.objs.cobjContainer;
import alroLia.common.script.objs.cobjForm;
import alroLia.common.script.objs.cobjItem;
import alroLia.common.struc.cBounds;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;
import alroLia.common.utils.cLayout;
import alroLia.common.utils.cPickResult;

public class cForm implements IPersistant {
    public boolean m_canReduceSize;
    private cContainers m_containers;
    /**
     * Bit layout: the low two bits hold visibility (0 public, 1 protected, 2 private), 0x4 is the
     * shadow and 0x8 marks a loading-progress box; save stores it as a single byte.
     */
    private int m_flags;
    private cStyle m_loadProgressBackStyle;
    private String m_loadProgressBackStyleId;
    private cStyle m_loadProgressForeStyle;
    private String m_loadProgressForeStyleId;
    private int m_loadProgressH;
    private int m_loadProgressW;
    private int m_loadProgressX;
    private int m_loadProgressY;
    private boolean m_loading;
    private boolean m_navLooped;
    private Object m_object;
    private boolean m_shown;
    /**
     * Index hint passed to the skin on each style lookup and replaced by the index it returns; -1
     * until getStyle first runs.
     */
    private int m_hintStyle = -1;
    public final cBounds m_bounds = new cBounds();
    /**
     * Start time of the last render; isChanged and isChangedPartial compare the two change times
     * against it.
     */
    private long m_rendered = 0L;
    /**
     * Starting at -1, below the 0 in m_rendered, so a new form reports no pending change until
     * changed is called.
     */
    private long m_changed = -1L; // changed but not rendered yet
    private long m_changedPartial = 0L; // something dynamic is changed but not
                                        // rendered yet
    cPage m_page;
    private cScripts m_scripts;
    private String m_id;
    private String m_skinId;
    public static final int F_VISIBILITY_PUBLIC = 0x0;
    public static final int F_VISIBILITY_PROTECTED = 0x1;
    public static final int F_VISIBILITY_PRIVATE = 0x2;
    public static final int F_SHADOW = 0x4;
    public static final int MASK_VISIBILITY = 0x3;
    public static final int F_LOADING_PROGESS = 0x8;


    /**
     * Id and skin id stay null here; load fills them from a stream.
     */
    public cForm(cPage ownerPage) {
        m_page = ownerPage;
        m_scripts = new cScripts(ownerPage.getEngine());

        __initContainers();
    }

    public cForm(cPage ownerPage, String id, String skinId) {
        m_page = ownerPage;
        m_id = id;
        m_scripts = new cScripts(ownerPage.getEngine());
        m_skinId = skinId;

        __initContainers();
    }

    /**
     * The containers are built with both the page and this form, so m_page must be set before this
     * runs.
     */
    private void __initContainers() {
        m_containers = new cContainers(m_page, this);
    }

    public int getVisibility() {
        return m_flags & MASK_VISIBILITY;
    }


    /**
     * The argument is the caller's access level: a protected form (1) is visible for levels 1 and
     * 2 but not for 0.
     */
    public boolean isVisible(int visibility) {
        return visibility >= getVisibility();
    }

    public void setVisibilityPublic() {
        // Clearing both visibility bits first keeps the other flags: 0x6 (shadow, private) becomes
        // 0x5 after setVisibilityProtected.
        m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PUBLIC;
    }

    public void setVisibilityProtected() {
        m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PROTECTED;
    }

    public void setVisibilityPrivate() {
        m_flags = (m_flags & ~MASK_VISIBILITY) | F_VISIBILITY_PRIVATE;
    }

    public cScripts getScripts() {
        return m_scripts;
    }


    public cBounds getBounds() {
        return m_bounds;
    }

    public cContainers getContainers() {
        return m_containers;
    }


    public cPage getPage() {
        return m_page;
    }

    public String getId() {
        return m_id;
    }

    public String getSkinId() {
        return m_skinId;
    }


    public boolean hasLoadingProgress() {
        return (m_flags & F_LOADING_PROGESS) != 0;
    }

    public void setLoadingProgress( //
            int x, int y, int w, int h, //
            String backStyleId, String foreStyleId) {
        m_flags |= F_LOADING_PROGESS;

        m_loadProgressX = x;
        m_loadProgressY = y;
        m_loadProgressW = w;
        m_loadProgressH = h;

        m_loadProgressBackStyleId = backStyleId;
        m_loadProgressForeStyleId = foreStyleId;

        // Resolved styles are dropped so that stale objects are not paired with the new ids; the
        // setters below store them again.
        m_loadProgressBackStyle = null;
        m_loadProgressForeStyle = null;
    }

    public int getLoadProgressX() {
        return m_loadProgressX;
    }

    public int getLoadProgressY() {
        return m_loadProgressY;
    }

    public int getLoadProgressW() {
        return m_loadProgressW;
    }

    public int getLoadProgressH() {
        return m_loadProgressH;
    }


    public String getLoadProgressBackStyleId() {
        return m_loadProgressBackStyleId;
    }

    public cStyle getLoadProgressBackStyle() {
        return m_loadProgressBackStyle;
    }

    public void setLoadProgressBackStyle(cStyle backStyle) {
        m_loadProgressBackStyle = backStyle;
    }


    public String getLoadProgressForeStyleId() {
        return m_loadProgressForeStyleId;
    }

    public cStyle getLoadProgressForeStyle() {
        return m_loadProgressForeStyle;
    }

    public void setLoadProgressForeStyle(cStyle foreStyle) {
        m_loadProgressForeStyle = foreStyle;
    }


    public boolean hasShadow() {
        return (m_flags & F_SHADOW) != 0;
    }

    public void setShadow(boolean set) {
        if (set) {
            m_flags |= F_SHADOW;
        } else {
            m_flags &= ~F_SHADOW;
        }
    }

    /**
     * The skin maps the skin id to an index, starting from the cached hint, and the index is kept
     * for the next call.
     */
    public cStyle getStyle() {
        cStyleSheet ss = m_page.getStyleSheet();
        cSkin skin = ss.getSkin();
        m_hintStyle = skin.styleIndex(m_skinId, m_hintStyle);
        return skin.styleGet(m_hintStyle);
    }


    // serialize/deserialize ////////////////////////////////////////////////////
    @Override
    public void save(DataOutputStream dos) throws Throwable {
        // The write order here must match load exactly, because load uses the flags byte to decide
        // whether the progress block follows.
        dos.writeUTF(m_id);
        U.writeNullOrUTF(dos, m_skinId);

        // Only the low 8 bits are written, which is enough for the flag bits defined above.
        dos.writeByte(m_flags);

        m_scripts.save(dos);
        m_containers.save(dos);


        if (hasLoadingProgress()) {
            // Written as 16-bit shorts, so coordinates outside -32768..32767 do not survive a
            // round trip.
            dos.writeShort(m_loadProgressX);
            dos.writeShort(m_loadProgressY);
            dos.writeShort(m_loadProgressW);
            dos.writeShort(m_loadProgressH);

            dos.writeUTF(m_loadProgressBackStyleId);
            dos.writeUTF(m_loadProgressForeStyleId);
        }
    }

    @Override
    public void load(DataInputStream dis, int version) throws Throwable {
        m_id = dis.readUTF();
        m_skinId = U.readNullOrUTF(dis);

        // Read unsigned to match writeByte, so 0x8 and the other bits come back unchanged.
        m_flags = dis.readUnsignedByte();

        m_scripts.load(dis, version);
        m_containers.load(dis, version);


        // Depends on m_flags read above: the block is present in the stream only if the saving
        // form had the progress flag.
        if (hasLoadingProgress()) {
            m_loadProgressX = dis.readShort();
            m_loadProgressY = dis.readShort();
            m_loadProgressW = dis.readShort();
            m_loadProgressH = dis.readShort();

            m_loadProgressBackStyleId = dis.readUTF();
            m_loadProgressForeStyleId = dis.readUTF();

            // Styles are not stored in the stream and must be resolved again from the ids.
            m_loadProgressBackStyle = null;
            m_loadProgressForeStyle = null;
        }
    }

    @Override
    public String toString() {
        return m_id;
    }

    public Object getObject() {
        return m_object;
    }

    public void setObject(Object object) {
        m_object = object;
    }

    public void setPage(cPage page) {
        m_page = page;
    }


    // ----/ search

    public cScriptContext findHotScript(IView view, String hotkey) {

        // Walks up from the focused item. At each item it uses on_click if the item's hotkey
        // equals the argument, otherwise a script named by the hotkey. Failing both, it tries the
        // parent container's script of that name and then moves to that container's parent item.
        // If the chain gives nothing, it asks the containers and then the form's own scripts. The
        // result's this and its single argument are wrappers of whichever owner matched, and it is
        // null if nothing matched.
        cScriptContext result = null;
        //
        cItem itemFoc = getFocusedItem();
        if (itemFoc != null) {
            cItem item = itemFoc;
            while (item != null) {
                cScriptContext sc;
                // get on_click if hotkey and action is equal
                cScript script = null;
                if (item.getHotkey() != null && item.getHotkey().equals(hotkey)) {
                    script = item.getScripts().find("on_click");
                }
                // or get script with such name
                if (script == null) {
                    script = item.getScripts().find(hotkey);
                }
                //
                if (script == null) {
                    cContainer c = item.getParentContainer();
                    script = c.getScripts().find(hotkey);
                    if (script != null) {
                        // The argument list gets its own wrapper, separate from the one passed as
                        // this and target.
                        cVariants vs = new cVariants();
                        vs.appendObj(new cobjContainer(c));
                        cobjContainer obj = new cobjContainer(c);
                        sc = new cScriptContext( //
                                null, // context
                                view, m_page, this, obj, obj, //
                                script, vs, null);
                        return sc;
                    }
                    // The walk ends when a container has no parent item, and control falls through
                    // to the container search.
                    item = c.getParentItem();
                } else {
                    cVariants vs = new cVariants();
                    vs.appendObj(new cobjItem(item));
                    cobjItem obj = new cobjItem(item);
                    sc = new cScriptContext( //
                            null, // context
                            view, m_page, this, obj, obj, //
                            script, vs, null);
                    return sc;
                }
            }
        }
        // search in containers
        result = m_containers.findHotScriptCall(view, hotkey);
        if (result == null) {
            cScript script = m_scripts.find(hotkey);
            if (script != null) {
                cVariants vs = new cVariants();
                vs.appendObj(new cobjForm(this));
                cobjForm obj = new cobjForm(this);
                result = new cScriptContext( //
                        null, // context
                        view, m_page, this, obj, obj, //
                        script, vs, null);
            }
        }
        return result;
    }

    public cItem findByHotkey(String hotkey) {
        return m_containers.findItemByHotkey(hotkey);
    }

    public cItem findByUid(int uid, String containerId) {
        return m_containers.findItemByUid(uid, containerId);
    }

    public cItem findById(String containerId, String itemId) {
        return m_containers.findItemById(containerId, itemId);
    }

    // ----/ navigation

    public void focusItemById(String containerId, String itemId) {
        cItem item = findById(containerId, itemId);
        if (item != null) {
            item.focus();
        }
    }

    public void focusItemByUid(int uid, String containerId) {
        cItem item = findByUid(uid, containerId);
        if (item != null) {
            item.focus();
        }
    }

    public cItem getFocusedItem() {
        cContainer container = m_containers.getFocused();
        // Goes down to the deepest focused item, not just the item held directly by the top
        // container.
        return container == null ? null : container.getFocusedDeep();
    }

    public cContainer getFocusedContainer() {
        cContainer container = m_containers.getFocused();
        return container == null ? null : container;
    }

    /**
     * Returns the nested focused container if there is one, otherwise the top focused container;
     * null only when nothing has focus.
     */
    public cContainer getFocusedContainerDeep() {
        cContainer container = m_containers.getFocused();
        if (container == null)
            return null;

        cContainer cont = container.getFocusedContainer();
        return cont == null ? container : cont;
    }

    public void focusFirst() {
        m_containers.moveFocusFirst();
    }

    /**
     * Returns false when no container holds focus; otherwise the focused container's own result.
     */
    public boolean moveFocusLeft(boolean wrapMove, boolean uiFormatWrap) {
        cContainer container = m_containers.getFocused();
        return container == null ? false : container.moveFocusLeft(wrapMove, uiFormatWrap);
    }

    public boolean moveFocusRight(boolean wrapMove, boolean uiFormatWrap) {
        cContainer container = m_containers.getFocused();
        return container == null ? false : container.moveFocusRight(wrapMove, uiFormatWrap);
    }

    public boolean moveFocusUp(boolean wrapMove, boolean uiFormatWrap) {
        cContainer container = m_containers.getFocused();
        return container == null ? false : container.moveFocusUp(wrapMove, uiFormatWrap);
    }

    public boolean moveFocusDown(boolean wrapMove, boolean uiFormatWrap) {
        cContainer container = m_containers.getFocused();
        return container == null ? false : container.moveFocusDown(wrapMove, uiFormatWrap);
    }

    /**
     * The focused item's bounds, or null when no item has focus, are the reference from which the
     * container jumps to its far edge.
     */
    public boolean moveFocusLeftMax() {
        cContainer container = m_containers.getFocused();
        if (container == null) {
            return false;
        }
        cItem item = container.getFocusedDeep();
        return container.moveFocusLeftMax(item == null ? null : item.m_bounds);
    }

    public boolean moveFocusRightMax() {
        cContainer container = m_containers.getFocused();
        if (container == null) {
            return false;
        }
        cItem item = container.getFocusedDeep();
        return container.moveFocusRightMax(item == null ? null : item.m_bounds);
    }

    public boolean moveFocusUpMax() {
        cContainer container = m_containers.getFocused();
        if (container == null) {
            return false;
        }
        cItem item = container.getFocusedDeep();
        return container.moveFocusUpMax(item == null ? null : item.m_bounds);
    }

    public boolean moveFocusDownMax() {
        cContainer container = m_containers.getFocused();
        if (container == null) {
            return false;
        }
        cItem item = container.getFocusedDeep();
        return container.moveFocusDownMax(item == null ? null : item.m_bounds);
    }

    public boolean canReduceSize() {
        return m_canReduceSize;
    }

    // ----/ control focused item visibility

    public boolean makeFocusVisible() {
        return makeFocusVisible(0, 0, true);
    }

    public boolean makeFocusVisible(int correctX, int correctY) {
        return makeFocusVisible(correctX, correctY, true);
    }

    /**
     * Returns false without a focused container; the corrections shift the target position and
     * anim selects an animated scroll.
     */
    public boolean makeFocusVisible(int correctX, int correctY, boolean anim) {
        cContainer container = m_containers.getFocused();
        return container == null ? false : container.makeFocusVisible(correctX, correctY, anim);
    }

    // ----/ redraw

    public boolean isChanged() {
        // True when a change was stamped after the last render began: with renderStart at 1005, a
        // change at 1000 gives false and one at 1010 gives true.
        return m_changed > m_rendered;
    }

    public boolean isChangedPartial() {
        return m_changedPartial > m_rendered;
    }

    public void changedNew() {
        changed(System.currentTimeMillis());
    }

    /**
     * Unlike changedPartial, this also asks the platform to repaint the screen.
     */
    public void changed(long changedTime) {
        m_changed = changedTime;
        m_page.getViewManager().getPlatform().invalidateScreen();
    }

    public void changedPartial(long changedTime) {
        m_changedPartial = changedTime;
    }

    /**
     * Stamped at the start of rendering, so changes made while rendering carry a later time and
     * stay pending; a change in the same millisecond as the start counts as rendered.
     */
    public void renderStart() {
        m_rendered = System.currentTimeMillis();
    }


    // ----/ pick

    public cPickResult pick(int x, int y) {
        // find top container
        int i = m_containers.count();
        cPickResult type = null;
        cContainer c;
        for (; --i >= 0;) {
            c = m_containers.get(i);
            if (c.m_bounds.isInside(x, y) == false) {
                continue;
            }
            // we hit some container
            int nx;
            int ny;
            cLayout layout = c.m_layout;
            if (layout.bnd.isInside(x, y)) {
                nx = x - layout.bnd.x;
                ny = y - layout.bnd.y;
                type = c.pick(nx, ny, x, y);
            } else {
                nx = x;
                ny = y;
            }
            if (type == null) {
                type = new cPickResult(c, null, nx, ny);
            }
            break;
        }
        return type;
    }

    /**
     * Same top-down scan as pick, but it does no layout test or translation: the result carries
     * the original coordinates and no item.
     */
    public cPickResult pickTopContainer(int x, int y) {
        // find top container
        int i = m_containers.count();
        while (--i >= 0) {
            cContainer c = m_containers.get(i);
            if (c.m_bounds.isInside(x, y) == false) {
                continue;
            }
            return new cPickResult(c, null, x, y);
        }
        return null;
    }

    // ----/ renderer stuff

    public void resetRenderedFlags() {
        int i = m_containers.count();
        while (--i >= 0) {
            m_containers.get(i).resetRenderedFlags();
        }
    }

    /**
     * Every container is advanced because |= does not short-circuit; the result is true if any of
     * them reported true.
     */
    public boolean animateScroll() {
        int cnt = m_containers.count();
        boolean res = false;
        for (int i = 0; i < cnt; i++) {
            res |= m_containers.get(i).animateScroll();
        }
        return res;
    }

    /**
     * Stops at the first container whose scroll position has not been drawn yet.
     */
    public boolean isScrollPositionNotRendered() {
        boolean res = false;
        int cnt = m_containers.count();
        for (int i = 0; i < cnt; i++) {
            if (m_containers.get(i).isScrollPositionNotRendered()) {
                res = true;
                break;
            }
        }
        return res;
    }

    // ----/ other

    public boolean isNavLooped() {
        return m_navLooped;
    }

    public void setNavLooped(boolean navLooped) {
        m_navLooped = navLooped;
    }

    public void fixScroll() {
        int cnt = m_containers.count();
        for (int i = 0; i < cnt; i++) {
            m_containers.get(i).fixScroll();
        }
    }

    public boolean isShown() {
        return m_shown;
    }

    public void setShown(boolean shown) {
        m_shown = shown;
    }

    public boolean isLoading() {
        return m_loading;
    }

    public void setLoading(boolean loading) {
        m_loading = loading;
    }

}
