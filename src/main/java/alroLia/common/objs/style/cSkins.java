/*
 * Keeps an ordered list of skins and the index of the selected one, loaded from and saved to a
 * stream as that index, a count and then each skin in turn.
 */
package alroLia.common.objs.style;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class cSkins
{
  private cStyleSheet m_styleSheet;

  public cStyleSheet getStyleSheet()
  {
    return m_styleSheet;
  }

  public cSkins(cStyleSheet m_styleSheet)
  {
    m_items = new Vector();
    this.m_styleSheet = m_styleSheet;
  }

  private final Vector m_items;

  public int count()
  {
    return m_items.size();
  }

  public cSkin get(int index)
  {
    return (cSkin) m_items.elementAt(index);
  }

  public int indexOf(cSkin skin)
  {
    return m_items.indexOf(skin);
  }

  public int indexOf(String id)
  {
    return indexOf(id, -1);
  }

  public int indexOf(String id, int indexProposed)
  {
    // The id is lowercased before comparing, so only skins whose stored ids are lowercase can
    // match.
    id = id.toLowerCase();
    int index;
    // A proposed index is used when it is in range and matches; otherwise the list is scanned from
    // the end, so the last skin with that id wins, and -1 means none.
    if (indexProposed < 0 || indexProposed >= count() || !get(indexProposed).getId().equals(id))
    {
      index = -1;
      for (int i = count() - 1; i >= 0; i--)
      {
        if (get(i).getId().equals(id))
        {
          index = i;
          break;
        }
      }
    }
    else
    {
      index = indexProposed;
    }
    return index;
  }

  public void add(cSkin skin)
  {
    m_items.addElement(skin);
  }

  private int m_index;

  public int getIndex()
  {
    return m_index;
  }

  public void setIndex(int index)
  {
    m_index = index;
  }

  public cSkin skin()
  {
    // The selected index is not checked by load or setIndex, so an out-of-range value yields null
    // here.
    if (m_index >= 0 && m_index < count())
    {
      return get(m_index);
    }
    else
    {
      return null;
    }
  }

  public void reset()
  {
    // The selection goes back to the first slot even though the list is now empty.
    m_index = 0;
    m_items.removeAllElements();
  }

  public void load(DataInputStream dataInputStream) throws IOException
  {
    reset();
    // The selected index comes before the skin count in the stream.
    m_index = dataInputStream.readUnsignedShort();
    int count = dataInputStream.readUnsignedShort();
    for (int i = 0; i < count; i++)
    {
      cSkin skin = new cSkin(m_styleSheet);
      skin.load(dataInputStream);
      m_items.addElement(skin);
    }
  }

  public void save(DataOutputStream dos) throws IOException
  {
    dos.writeShort(m_index);
    int count = count();
    dos.writeShort(count);
    for (int i = 0; i < count; i++)
    {
      get(i).save(dos);
    }
  }
}
