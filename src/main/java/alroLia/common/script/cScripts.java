/*
 * Holds a list of scripts in insertion order, all built with one engine, and finds them by id with
 * an optional visibility filter. load replaces the whole list from a stream holding a 16-bit count
 * followed by that many scripts, and save writes the same layout back, so the two must stay in
 * step.
 */
package alroLia.common.script;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import alroLia.common.utils.cDebugConsole;

public class cScripts {
  private final Vector m_items = new Vector();
  private cEngine m_engine;

  public cScripts(cEngine engine) {
    m_engine = engine;
  }

  public int count() {
    return m_items.size();
  }

  public cScript get(int i) {
    return (cScript) m_items.elementAt(i);
  }

  public int indexOf(String id) {
    // Scans from the last item down; if nothing matches, the loop ends with i at -1, which is also
    // the not-found result, so an empty list returns -1 at once.
    int i = count() - 1;
    for (; i >= 0; i--) {
      if (get(i).getId().equals(id)) {
        break;
      }
    }
    return i;
  }

  public cScript find(String id) {
    int i = indexOf(id);
    return i == -1
          ? null
          : get(i);
  }

  public cScript findByVisiblility(String id, int visibility) {
    cScript script;
    int i = count() - 1;
    for (; i >= 0; i--) {
      script = get(i);
      if (script.isVisible(visibility)) {
        if (script.getId().equals(id)) {
          break;
        }
      }
    }
    return i == -1
          ? null
          : get(i);
  }

  public void put(cScript script, cDebugConsole debug) {
    // Ids stay unique: a script whose id is already present is dropped, and it is reported only
    // when a console is given.
    if (indexOf(script.getId()) == -1) {
      m_items.addElement(script);
    } else {
      if (debug != null) {
        debug.error("duplicate script " + script.getId());
      }
    }
  }

  public void reset() {
    m_items.removeAllElements();
  }

  public void load(DataInputStream stream,
                      int version)
      throws IOException {
    reset();

    int count = stream.readUnsignedShort();

    for (int i = 0; i < count; i++) {
      cScript script = new cScript(m_engine);

      script.load(stream, version);
      // No console is passed here, so duplicate ids in the stream are skipped silently.
      put(script, null);
    }
  }

  public void save(DataOutputStream stream)
      throws IOException {
    int count = count();
    stream.writeShort(count);
    for (int i = 0; i < count; i++) {
      get(i).save(stream);
    }
  }

  public cEngine getEngine() {
    return m_engine;
  }
}
