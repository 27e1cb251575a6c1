/*
 * Wraps one already created image as a renderable with a single frame, no animation and no
 * sub-objects; rendering draws it at the given position.
 */
package alroLia.common.objs.renderable;

import client.IGraphics;
import client.IImage;

public class cSimpleImage implements IRenderable
{

  public cSimpleImage(IImage image)
  {
    m_image = image;
  }

  public boolean update()
  {
    return false;
  }

  private IImage m_image;

  @Override
  public boolean hasObjs()
  {
    return false;
  }

  @Override
  public boolean hasAnimation(int flags)
  {
    return false;
  }

  public boolean hasCustomOrigin()
  {
    return false;
  }

  @Override
  public int getX0(int flags)
  {
    return 0;
  }

  @Override
  public int getY0(int flags)
  {
    return 0;
  }

  @Override
  public void useRefered(int i)
  {
  }

  @Override
  public int getWidth(int flags)
  {
    // Sizes are read from the wrapped image rather than stored.
    return m_image.getWidth();
  }

  @Override
  public int getHeight(int flags)
  {
    return m_image.getHeight();
  }

  @Override
  public int getAnimTime(int i)
  {
    return 0;
  }

  @Override
  public int getFrameCount(int i)
  {
    return 1;
  }

  @Override
  public void render(IGraphics graphics, int modifier, int flags, int x, int y)
  {
    graphics._drawImage(m_image, x, y);
  }

  @Override
  public Object getThis()
  {
    return this;
  }

  @Override
  public void release()
  {
    // Frees the image once and nulls it, so repeated calls do nothing and getImage returns null
    // afterwards.
    if (m_image != null)
    {
      m_image.free();
      m_image = null;
    }
  }

  @Override
  public IImage getImage()
  {
    return m_image;
  }  
}
