/*
 * A text item that draws itself through the cTextParser held as its resource. It also asks that
 * parser for the neighbouring line positions; without a parser, the line lookups fall back to
 * cItem.
 */
package alroLia.common.objs;

import client.IGraphics;

import alroLia.common.script.cEngine;
import alroLia.common.utils.cTextParser;

public class cTextItem extends alroLia.common.objs.cItem {
    public cTextItem(cEngine engine) {
        super(engine);
    }

    public cTextItem(cContainer parent, String name, String resource) {
        super(parent, name, resource);
    }

    public cTextItem(cContainer parent, int index, boolean attachToRoot, String name,
                     String resource) {
        super(parent, index, attachToRoot, name, resource);
    }

    @Override
    public cItem newInstance(cEngine engine) {
        return new cTextItem(engine);
    }

    @Override
    public int getPrevLineY(int y) {
        // Here the resource itself must be a cTextParser, while rendering uses the object returned
        // by getThis().
        cTextParser tp = (cTextParser) m_resource;
        return tp == null ? super.getPrevLineY(y) : tp.getPrevLineY(y);
    }

    @Override
    public int getNextLineY(int y) {
        cTextParser tp = (cTextParser) m_resource;
        return tp == null ? super.getNextLineY(y) : tp.getNextLineY(y);
    }

    @Override
    public boolean hasCustomRender() {
        return true;
    }


    @Override
    protected void renderContent(IGraphics g, int x, int y, int w, int h, int cx, int cy, int cw, int ch, boolean ispressed, boolean ishighlight, boolean isselected, int alpha, int ox, int oy) {

        // Nothing is drawn while the item has no page, nor when the resource or its getThis() is
        // null.
        if (getPage() != null) {

            cTextParser tp;
            if (m_resource != null && (tp = (cTextParser) (m_resource.getThis())) != null) {
                tp.render(g, x, y, w, h, cx, cy, cw, ch, ishighlight, isselected, getStyle(), ox, oy, isEnabledRecursive(), isFocused(), alpha);
            }
        }

    }
}
