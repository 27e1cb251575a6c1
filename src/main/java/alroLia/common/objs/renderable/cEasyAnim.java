/*
 * Loads and plays a frame animation whose frames are built from pieces of shared images stored as
 * encoded bytes. load reads sizes, an image byte pool with offsets, per-frame ranges into the
 * piece arrays and per-frame delays, checking every offset and index. update advances the current
 * frame once its deadline passes and calls prepare, which keeps decoded only the images that frame
 * uses; render then draws those pieces. release frees every decoded image and makes the next
 * prepare decode again.
 */
package alroLia.common.objs.renderable;

import client.IClientPlatform;
import client.IGraphics;
import client.IImage;

import java.io.DataInputStream;
import java.io.IOException;

import alroLia.common.cAnimConfig;
import alroLia.common.utils.U;

public class cEasyAnim implements IRenderable
{

  public cEasyAnim(IClientPlatform platform)
  {
    m_platform = platform;
  }
  
  IClientPlatform m_platform;

  @Override
  public Object getThis()
  {
    return this;
  }

  @Override
  public void useRefered(int i)
  {
    update(0);
  }

  public short m_frameIndexes[];
  public short m_subId[];
  public short m_subX[];
  public short m_subY[];
  public short m_frameDelay[];

  public int m_frameCount;
  public int m_subCount;
  public int m_animTime;

  @Override
  public void release()
  {
    // Frees each decoded image and clears the prepared flag, so a later prepare decodes the
    // current frame's images again.
    for (int i = 0; i < m_imageCount; i++)
    {

      if (m_images[i] == null)
      {
        continue;

      }
      m_images[i].free();
      m_images[i] = null;
    }
    m_prepared = false;
  }

  public int m_width;
  public int m_height;
  public int m_originX;
  public int m_originY;
  public int m_imageCount;
  public int m_imageFileOffset[];
  public byte m_imageFiles[];

  public IImage m_images[];

  public void load(DataInputStream dataInputStream) throws Throwable
  {
    dataInputStream.skip(4L);
    
    m_width = dataInputStream.readUnsignedShort();
    m_height = dataInputStream.readUnsignedShort();
    m_originX = dataInputStream.readShort();
    m_originY = dataInputStream.readShort();
    
    m_imageCount = dataInputStream.readUnsignedShort();
    // Offsets hold count+1 entries, so image s spans offset[s] to offset[s+1]; e.g. {0,100,250}
    // makes image 1 the 150 bytes starting at 100, and the last entry is the size of the byte pool
    // read next.
    m_imageFileOffset = U.readIntArray(dataInputStream, m_imageCount + 1);
    for (int i = 0; i <= m_imageCount; i++)
    {
      // Offsets must be non-negative and non-decreasing, otherwise an image slice could have a
      // negative length.
      if (m_imageFileOffset[i] < 0 || (i > 0 && m_imageFileOffset[i - 1] > m_imageFileOffset[i]))
      {
        throw new IOException("Invalid image offset");
      }
    }
    m_imageFiles = U.readByteArray(dataInputStream, m_imageFileOffset[m_imageCount]);

    m_frameCount = dataInputStream.readUnsignedShort();
    // Frame f draws pieces frameIndexes[f] up to frameIndexes[f+1]-1; e.g. {0,2,5} gives frame 0
    // pieces 0 and 1, and frame 1 pieces 2 to 4.
    m_frameIndexes = U.readShortArray(dataInputStream, m_frameCount + 1);
    m_frameDelay = U.readShortArray(dataInputStream, m_frameCount);

    m_subCount = dataInputStream.readUnsignedShort();
    m_subId = U.readShortArray(dataInputStream, m_subCount);
    m_subX = U.readShortArray(dataInputStream, m_subCount);
    m_subY = U.readShortArray(dataInputStream, m_subCount);

    for (int i = 0; i <= m_frameCount; i++)
    {
      // Each bound must lie within 0..subCount and not decrease, so every frame range stays inside
      // the piece arrays.
      if (m_frameIndexes[i] < 0 || m_frameIndexes[i] > m_subCount
          || (i > 0 && m_frameIndexes[i - 1] > m_frameIndexes[i]))
      {
        throw new IOException("Invalid frame index");
      }
    }
    for (int i = 0; i < m_subCount; i++)
    {
      // Piece ids index both m_images and the offset table, so each must name an existing image.
      if (m_subId[i] < 0 || m_subId[i] >= m_imageCount)
      {
        throw new IOException("Invalid sub-image id");
      }
    }

    // Slots start null; images are decoded lazily by prepare.
    m_images = new IImage[m_imageCount];

    m_animTime = 0;
    // The cycle length is the sum of all frame delays.
    for (int indexFrame = 0; indexFrame < m_frameCount; indexFrame++)
    {
      m_animTime += m_frameDelay[indexFrame];
    }
  }

  @Override
  public boolean hasObjs()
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
  public int getWidth(int flags)
  {
    return m_width;
  }

  @Override
  public int getHeight(int flags)
  {
    return m_height;
  }

  @Override
  public int getAnimTime(int flags)
  {
    return m_animTime;
  }

  @Override
  public int getFrameCount(int flags)
  {
    return m_frameCount;
  }

  @Override
  public boolean hasAnimation(int flags)
  {
    return true;

  }

  @Override
  public void render(IGraphics graphics, int modifier, int flags, int x, int y)
  {
    update(flags);
    if (m_frameCount > 0)
    {
      // Draws the current frame's pieces offset by x and y, skipping any image that prepare has
      // not decoded.
      int i = m_frameIndexes[m_iFrame];
      for (short s = m_frameIndexes[m_iFrame + 1]; i < s; i++)
      {
        short id = m_subId[i];
        if (m_images[id] != null)
        {
          graphics._drawImage(m_images[id], m_subX[i] + x, m_subY[i] + y);
        }
      }
    }
  }

  public boolean m_prepared;

  public void prepare(int i)
  {
    // Runs once per frame change: update clears m_prepared when the frame advances, and release
    // clears it too.
    if (m_frameCount > 0 && !m_prepared)
    {
      short s = m_frameIndexes[m_iFrame];
      short s1 = m_frameIndexes[m_iFrame + 1];
      // free images not used by the current frame
      for (int j = 0; j < m_imageCount; j++)
      {
        if (m_images[j] != null)
        {
          boolean flag = false;
          // Scans the current frame's piece range for any use of image j.
          for (int k = s; k < s1; k++)
          {
            if (m_subId[k] != j)
            {
              continue;
            }
            flag = true;
            break;
          }

          if (!flag)
          {
            m_images[j].free();
            m_images[j] = null;
          }
        }
      }

      // Decodes each image the frame needs that is not already held, from its own slice of the
      // byte pool.
      for (int l = s; l < s1; l++)
      {
        short s2 = m_subId[l];
        if (m_images[s2] == null)
        {
          int i1 = m_imageFileOffset[s2];
          int j1 = m_imageFileOffset[s2 + 1] - i1;
          m_images[s2] = m_platform.createImage(m_imageFiles, i1, j1);
        }
      }
      m_prepared = true;
    }
  }

  public int m_iFrame;
  public int m_timeNextFrame;

  public boolean update(int time)
  {
    boolean update = true;

    // Returns false without advancing when animation is globally off or there is at most one frame
    // to show.
    if (!cAnimConfig._bAnimation)
    {
      return false;
    }
    if (m_frameCount <= 1)
    {
      return false;
    }
    // A zero deadline means no frame is scheduled yet, so this call only sets one; e.g. delays
    // {100,50} at time 1000 give a deadline of 1100, and a call at 1100 moves to frame 1 with a
    // deadline of 1150.
    if (m_timeNextFrame == 0)
    {
      m_timeNextFrame = time + m_frameDelay[m_iFrame];
    }
    else if (time >= m_timeNextFrame)
    {
      // Wraps back to frame 0 after the last frame.
      if (m_iFrame + 1 < m_frameCount)
      {
        m_iFrame++;
      }
      else
      {
        m_iFrame = 0;
      }
      m_prepared = false;
      m_timeNextFrame = time + m_frameDelay[m_iFrame];

      prepare(time);
      // Lowers the shared cCm._nextAnimTime to this deadline when it is earlier, so it holds the
      // soonest pending frame change.
      if (m_timeNextFrame < cCm._nextAnimTime)
      {
        cCm._nextAnimTime = m_timeNextFrame;
      }
      // true is returned only when the frame changed.
      return update;
    }
    if (m_timeNextFrame < cCm._nextAnimTime)
    {
      cCm._nextAnimTime = m_timeNextFrame;
    }
    return false;
  }

  @Override
  public IImage getImage()
  {
    return null;
  }

}
