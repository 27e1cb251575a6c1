/*
 * Drawing side of a view: it renders to an IGraphics, prepares form changes and popups for a
 * client size, reports animation and transient state, and exposes a sync object.
 */
package alroLia.common.utils;

import client.IGraphics;

import alroLia.common.objs.cForm;

public interface IViewRender {
    public void render(IGraphics gc);

    public void closePopup(cForm form);

    public void queryFreeUnusedObjects();

    public void queryNextForm(cForm currentForm, int clientWidth, int clientHeight, cForm newForm);

    public void queryPopupForm(cForm currentForm, int clientWidth, int clientHeight);

    public boolean hasCustomLoadingProgress();

    public boolean isNeedAnimation();

    public void renderHoldAnimation(IGraphics gc, int iX, int iY, int iW, int iH);

    public boolean isTransientState();

    public void canvasInvalidated();

    public Object getSyncObject();

    // 更新缓存
    public void updateBuffers();

}
