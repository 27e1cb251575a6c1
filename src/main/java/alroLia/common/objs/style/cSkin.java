/*
 * Holds one skin: an id, a list of the files it uses and an ordered list of styles, plus a default
 * style returned for index -1. load and save read and write these in the same order. register
 * obtains a cache slot for each used file, prepare then reports how many of those files still have
 * no bytes, and unregister releases the slots.
 */
package alroLia.common.objs.style;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.utils.Fn;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;

public class cSkin
{
  public cSkin(cStyleSheet m_styleSheet)
  {
    this.m_styleSheet = m_styleSheet;
    m_styleDefault = new cStyle(this);
  }

  private cStyleSheet m_styleSheet;

  public cStyleSheet getStyleSheet()
  {
    return m_styleSheet;
  }

  private String m_id;

  public String getId()
  {
    return m_id;
  }

  public void setId(String id)
  {
    m_id = id;
  }

  private cStyle m_styleDefault;

  public cStyle getStyleDefault()
  {
    return m_styleDefault;
  }

  private cFilesInfo m_usedFiles = new cFilesInfo();

  public cFilesInfo getUsedFiles()
  {
    return m_usedFiles;
  }

  private final Vector m_styles = new Vector();

  public int styleCount()
  {
    return m_styles.size();
  }

  public cStyle styleGet(int index)
  {
    // -1 means no style here; styleGetEx below maps it to the default style instead.
    if (index == -1)
    {
      return null;
    }
    return (cStyle) m_styles.elementAt(index);
  }

  public cStyle styleGetEx(int index)
  {
    if (index == -1)
    {
      return m_styleDefault;
    }
    return (cStyle) m_styles.elementAt(index);
  }

  // zwraca -1 jezeli nie istnieje implementacja danego stylu
  public int styleIndex(String id)
  {
    return styleIndex(id, -1);
  }

  /**
   * index is a remembered hint; when it is -1 or does not match, a scan from the start returns the
   * first style whose id equals id, or -1.
   */
  public int styleIndex(String id, int index)
  {
    // sprawdzenie czy pamiętana wartość nie jest aktualna
    if (index == -1 || !styleGet(index).equals(id))
    {
      int count = styleCount();
      for (index = 0; index < count; index++)
      {
        if (styleGet(index).getId().equals(id))
        {
          return index;
        }
      }

      index = -1;
    }
    return index;
  }

  public cStyle styleFind(String id)
  {
    int index = styleIndex(id, -1);
    if (index == -1)
    {
      return null;
    }
    return styleGet(index);
  }

  public void styleAdd(cStyle style)
  {
    // Each style records its position, which matches its place in the list as long as styles are
    // only appended.
    style.setIndex(styleCount());
    m_styles.addElement(style);
  }

  public void reset()
  {
    m_id = null;
    m_styles.removeAllElements();
  }

  public void load(DataInputStream dis) throws IOException
  {
    // Previous styles are cleared first, so loading replaces them rather than appending.
    reset();
    m_id = dis.readUTF();
    m_usedFiles.load(dis);

    int count = dis.readUnsignedShort();
    for (int i = 0; i < count; i++)
    {
      cStyle style = new cStyle(this);
      style.load(dis);
      styleAdd(style);
    }
  }

  public void save(DataOutputStream dos) throws IOException
  {
    dos.writeUTF(m_id);
    m_usedFiles.save(dos);

    // The style count is written as a short and read back unsigned in load.
    dos.writeShort(m_styles.size());
    for (int i = 0; i < m_styles.size(); i++)
    {
      styleGet(i).save(dos);
    }
  }

  private int m_fileIndexes[];

  public void register()
  {
    // Releases earlier slots first, so registering twice does not hold cache entries twice.
    unregister();
    cFileCache cache = m_styleSheet.getFileCache();

    int count = m_usedFiles.count();
    m_fileIndexes = new int[count];
    for (int indexFile = 0; indexFile < count; indexFile++)
    {
      // Every slot starts at -1, which stays when there is no cache.
      m_fileIndexes[indexFile] = -1;
    }
    if (cache != null)
    {
      for (int indexFile = 0; indexFile < count; indexFile++)
      {
        int id = m_usedFiles.getId(indexFile);
        int version = m_usedFiles.getVersion(indexFile);
        int width = m_usedFiles.getWidth(indexFile);
        int height = m_usedFiles.getHeight(indexFile);
        m_fileIndexes[indexFile] = cache.register(id, version, width, height, 163);
      }
    }
  }

  public void unregister()
  {
    // Clearing m_prepared makes the next prepare check the files again.
    m_prepared = false;
    cFileCache cache = m_styleSheet.getFileCache();
    if (cache != null)
    {
      if (m_fileIndexes != null)
      {
        for (int i = 0; i < m_fileIndexes.length; i++)
        {
          cache.unregister(m_fileIndexes[i]);
        }
      }
      // Indexes are dropped only when a cache exists to release them to.
      m_fileIndexes = null;
    }
  }

  // gdy prepare() zwroci wartosc 0 (przygotowane),
  // kolejne wywolania nie odpytuja o pliki
  private boolean m_prepared;

  // zwraca liczbę plików, które nie są dostępne
  // po przygotowaniu zawsze zwraca 0 (tzn. wszystkie dostępne)
  public int prepare()
  {
    int notReady = 0;
    if (!m_prepared)
    {
      cFileCache cache = m_styleSheet.getFileCache();

      notReady = m_usedFiles.count();
      // Starts from the file count and decrements for each file whose bytes the cache returns;
      // e.g. 3 files with 2 available leaves 1.
      for (int i = notReady - 1; i >= 0; i--)
      {
        if (Fn.getFileBytes(cache, m_fileIndexes[i]) != null)
        {
          notReady--;
        }
      }

      if (notReady == 0)
      {
        m_prepared = true;
      }
    }
    return notReady;
  }

  public int getFileIndex(int index)
  {
    // -1 passes through unchanged; any other index must lie within the registered list.
    if (index != -1)
    {
      return m_fileIndexes[index];
    }
    return -1;
  }
}
