/*
 * Declares the contract for cached drawable resources: each object id is drawn at a given time and
 * position and reports its origin, size, frame count and animation length.
 */
package alroLia.common.objs.renderable;

import client.IGraphics;
import client.IImage;

import alroLia.common.objs.IResource;

public interface IRenderable extends IResource {

    public void render(final IGraphics g, final int objId, final int t, final int x, final int y);

    public boolean hasAnimation(int objId);
    public int getAnimTime(int objId);
    public int getFrameCount(int objId);

    public IImage getImage();

    public int getX0(final int objId);
    public int getY0(final int objId);
    public int getWidth(final int objId);
    public int getHeight(final int objId);

    /**
     * Prepares the resources that an object refers to without drawing it.
     */
    public void useRefered(final int obj);

    boolean hasObjs();
}
