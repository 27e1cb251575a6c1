/*
 * Declares what scripts and objects can ask of a view: access to the client, platform, file cache,
 * script queue and thread pool. It also covers work on forms, popups, pages, containers and items,
 * object movement, text input, language, orientation and server requests. It extends IScriptOwner.
 * Most operations take the calling script's cScriptContext.
 */
package alroLia.common.utils;

import client.IClient;
import client.IClientPlatform;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cFormStack;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.objs.objs.cObj;
import alroLia.common.script.IScriptOwner;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cScriptQue;
import alroLia.common.script.cScriptThreadPool;
import alroLia.common.script.cVariant;
import alroLia.common.script.cVariants;

public interface IView extends IScriptOwner {
    public IClient getClient();

    public IClientPlatform getPlatform();

    public cFileCache getFileCache();

    public Object getRenderSyncObject();

    public String getText(String defText, String fndUrl);

    public cScriptQue getScriptQue();

    public cScriptThreadPool getScriptThreadPool();

    /**
     * Runs a command string against a form, container and item, with parentContext as the calling
     * script state and args as extra values, and returns a boolean.
     */
    public boolean runObjectScript(cScriptContext parentContext, String command, cForm form, cContainer container,
            cItem item, cVariants args);

    /**
     * The enter hooks take several related objects, such as the item or container being entered
     * and the one being left, while the exit hooks take a single object.
     */
    public void onItemEnter(cItem enteringItem, cItem targetItem, cContainer container);

    public void onItemExit(cItem exitingItem);

    public void onContainerEnter(cContainer container, cItem enteringItem, cContainer exitingContainer);

    public void onContainerExit(cContainer enteringContainer);

    public cForm getMainForm();

    public cForm getFormFocused();

    /**
     * View position and size are separate values from the screen size returned below.
     */
    public int getViewX();

    public int getViewY();

    public int getViewW();

    public int getViewH();

    public int getScreenWidth();

    public int getScreenHeight();

    public String getViewId();

    public void clearFormStack(String formId);

    /**
     * Opening takes a position and a width but no height; removePrevious is passed as a flag with
     * the open call.
     */
    public boolean formOpen(cScriptContext context, cForm form, int viewX, int viewY, int viewW, boolean removePrevious);

    public void formEnter(cFormStack formStack, cForm form);

    /**
     * formExit separates a cancelled exit and one made during an animation.
     */
    public void formExit(cFormStack formStack, cForm form, boolean cancelled, boolean isAnimation);

    public boolean formFocusedClose();

    public boolean formBack(String animation);

    public cForm getPopupForm();

    /**
     * Both popup closers here return an int, unlike the void closePopup of IViewRender.
     */
    public int closePopup(cForm form);

    public int closePopups();

    public void checkPageUsing(cPage page);

    public boolean formDropdown(cScriptContext state, cItem item, cForm form, int x, int y, int mode);

    /**
     * Popups take a full rectangle plus an animation mode and popup source and x-position values.
     */
    public boolean formPopup(cScriptContext state, cForm form, int x, int y, int w, int h, int animMode,
            int popupSource, int popupXPos);

    public boolean formItemFocus(cScriptContext scriptState, cItem item);

    /**
     * Neighbour lookups take a direction. formItemNeighbour2 also takes an orientation, and both
     * take an includeBars flag.
     */
    public cItem formItemNeighbour(cScriptContext scriptState, cItem item, int direction, boolean includeBars);

    public cItem formItemNeighbour2(cScriptContext scriptState, cItem item, int orientation, int direction,
            boolean includeBars);

    public cItem formLimitItem(cScriptContext scriptState, cItem item, int direction, int orientation);

    public cForm findForm(cScriptContext context, String formOrFrameId);

    public cVariant findVar(cScriptContext scriptState, String stringValue);

    public cScript findFunction(cScriptContext scriptState, String stringValue);

    /**
     * Unlike the other finders, findItem takes an extra onError object.
     */
    public cItem findItem(cScriptContext scriptState, String stringValue, Object onError);

    public cContainer findContainer(cScriptContext scriptState, String stringValue, cForm form);

    public void queryExecScript(cScriptContext scriptState);

    public int queryExecThreadScript(cScriptContext scriptState);

    public boolean shareMsg(cScriptContext scriptState, String icons, String caption, String text, String imgData);

    public boolean sendSms(String number, String body);

    public cPage pageLoad(cScriptContext scriptState, String formId, String updateId);

    public void pageRemove(cScriptContext scriptState, String pageId);

    public boolean pageSave(cScriptContext scriptState, cPage page, String pageId);

    public boolean pageUnpool(cScriptContext scriptState, String updateId);

    public boolean pageExists(cScriptContext context, String url, String filter);

    public boolean containerFocus(cScriptContext scriptState, cContainer container);

    public void containerFocusPrev(cScriptContext scriptState, boolean append, cForm form);

    public void containerFocusNext(cScriptContext scriptState, boolean append, cForm form);

    public void containerItemRemove(cScriptContext scriptState, cItem item);

    /**
     * The bulk remove, move and copy calls take an offs and id range and return an int. The
     * single-item forms return void or, for a copy, the new item.
     */
    public int containerItemsRemoveAll(cScriptContext scriptState, cContainer containerId);

    public int containerItemsRemoveRange(cScriptContext scriptState, cContainer containerId, int offs, int id);

    public void containerItemMoveTo(cScriptContext scriptState, cItem item, cContainer containerId, int position,
            int offset, boolean showItems);

    public int containerItemsMoveTo(cScriptContext scriptState, cContainer source, cContainer target, int offs, int id,
            boolean showItems);

    public cItem containerItemCopyTo(cScriptContext scriptState, cItem item, cContainer target, int position,
            int offset, boolean showItems);

    public int containerItemsCopyTo(cScriptContext scriptState, cContainer source, cContainer target, int offs, int id,
            boolean showItems);

    /**
     * Each item setter takes the item first and the script context last, the reverse order of the
     * container setters below.
     */
    public void setItemBgcolor(cItem item, String bgcolor, cScriptContext scriptState);

    public void setItemStyleId(cItem item, String styleId, cScriptContext scriptState);

    public void setItemId(cItem item, String id, cScriptContext scriptState);

    public void setItemUid(cItem item, int uid, cScriptContext scriptState);

    public void setItemValue(cItem item, String value, cScriptContext scriptState);

    public void setItemCheckedFlag(cItem item, boolean checked, cScriptContext scriptState);

    public void setItemDefaultFlag(cItem item, boolean defaultFlag, cScriptContext scriptState);

    public void setItemEnabledFlag(cItem item, boolean enabled, cScriptContext scriptState);

    public void setItemVisibleFlag(cItem item, boolean visible, cScriptContext scriptState);

    public void setItemFocusFlags(cItem item, int mask, cScriptContext scriptState);

    public void setContainerStyleId(cScriptContext scriptState, cContainer container, String styleId);

    public void setContainerVisible(cScriptContext scriptState, cContainer container, boolean visible);

    public boolean changeFontset(cPage page, String fontSetId);

    public boolean changePalette(cPage page, String palletId);

    public boolean changeSkin(cPage page, String skinId);

    public int move(cObj obj, int turnSpeed, int turnDir, int runSpeed);

    public int moveTo(cObj obj, cObj target, int speed, boolean animated);

    public void stopMoving(int animType, boolean smooth);

    public boolean isMoving(int turnDir);

    public void obj_focus(cObj obj);

    public void closeModule(cScriptContext scriptState);

    public int getMovePoints();

    public void setMovePoints(int movePoints);

    public void setLang(String lang);

    public String getLang();

    public void beginChanges();

    public void endChanges();

    public void oriantationAuto();

    public void oriantationPortrait();

    public void oriantationLandscape();

    public boolean queryOpenUrl(cScriptContext scriptState, String url);

    /**
     * Both of these declare throws Throwable, so callers must catch or pass on any failure.
     */
    public void serverRequest(cScriptContext scriptState, String url, String params[], String files[]) throws Throwable;

    public void reprocessPage(cPage page) throws Throwable;

    public void sleepTicks(int ticks);

    /**
     * Returns an int for an upload tied to an element of the given form.
     */
    public int uploadFile(cScriptContext state, String formId, int elementId, int displayMode, boolean removePrevious,
            int flags);

    public void inputCancel();

    public void queNew(String name, cScriptContext state);

    public void queStop(String name, cScriptContext state);

    public void inputInsert(String value);

    public void inputRestore();

    public String inputWait();

    public boolean precachePort(String pageId, String filter);

    /**
     * Takes the title, input type, initial text, prefix and postfix, plus fire, handler,
     * cursor-effect and link names as strings.
     */
    public boolean input(cScriptContext state, String title, int inputType, String text, String prefix, String postfix,
            String fireName, String handler, String cursorEffect, String linkTxt);

    public void disconnect();

    public boolean execContainerSelection(cScriptContext scriptState, cContainer container);

    public void inputLock();

    public void inputUnlock();

    public cVariant preprocessString(cVariant str);

    public void queryExit();
}
