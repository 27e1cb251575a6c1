/*
 * Builds four fixed catalogues of script event descriptors, one each for objects, items, forms and
 * pages, created once when the class initialises and shared through the static fields. Each
 * descriptor is a cScriptInfo holding an event name and, for some events, integer, object or
 * string arguments added in a fixed order. Callers can walk a catalogue by index with count and
 * get(int), or look up one descriptor by event name with get(String).
 */
package alroLia.common.script;

import java.util.Vector;

public class cScriptsInfo {
  /**
   * Each static builder below makes its own cScriptsInfo, so a name that appears in two tables,
   * such as on_click in the object and item tables, gives two separate descriptor objects.
   */
  public static final cScriptsInfo objScripts
                                         = getObjScriptsInfo();
  public static final cScriptsInfo itemScripts
                                         = getItemScriptsInfo();
  public static final cScriptsInfo formScripts
                                         = getFormScriptsInfo();
  public static final cScriptsInfo pageScripts
                                         = getPageScriptsInfo();

  private final Vector m_scripts = new Vector();

  public int count() {
    return m_scripts.size();
  }

  public cScriptInfo get(int i) {
    return (cScriptInfo) m_scripts.elementAt(i);
  }

  public void add(cScriptInfo info) {
    m_scripts.addElement(info);
  }

  public cScriptInfo get(String type) {
    cScriptInfo info;
    // Matches names exactly and case-sensitively, starting from the last entry and returning the
    // first hit; a name that is not in the table, or an empty table, ends the loop and yields
    // null.
    int i = m_scripts.size() - 1;
    for (; i >= 0; i--) {
      info = get(i);
      if (info.getName().equals(type)) {
        return info;
      }
    }
    info = null;
    return info;
  }

  private static cScriptsInfo getObjScriptsInfo() {
    cScriptsInfo res = new cScriptsInfo();

    // None of the three object events takes arguments.
    res.add(new cScriptInfo("on_click"));

    res.add(new cScriptInfo("on_focus"));
    res.add(new cScriptInfo("on_unfocus"));

    return res;
  }

  private static cScriptsInfo getItemScriptsInfo() {
    cScriptsInfo res = new cScriptsInfo();

    // Состояние
    res.add(new cScriptInfo("on_checked"));
    // Состояние
    res.add(new cScriptInfo("on_unchecked"));

    // При нажатии
    res.add(new cScriptInfo("on_pressed"));
    // При отпускании
    res.add(new cScriptInfo("on_released"));

    res.add(new cScriptInfo("on_click"));
    // При нажатии стрелки влево
    res.add(new cScriptInfo("on_left"));
    // Лимит при нажатии стрелки влево
    res.add(new cScriptInfo("on_left_limit"));
    // При нажатии стрелки вправо
    res.add(new cScriptInfo("on_right"));
    // Лимит при нажатии стрелки вправо
    res.add(new cScriptInfo("on_right_limit"));
    // При нажатии стрелки вверх
    res.add(new cScriptInfo("on_up"));
    // Лимит при нажатии стрелки вверх
    res.add(new cScriptInfo("on_up_limit"));
    // При нажатии стрелки вниз
    res.add(new cScriptInfo("on_down"));
    // Лимит при нажатии стрелки вниз
    res.add(new cScriptInfo("on_down_limit"));

    // При покидании
    res.add(new cScriptInfo("on_item_exit"));
    // При входе
    cScriptInfo script = new cScriptInfo("on_item_enter");
    // The enter event takes one object argument, prev, while the matching exit event above takes
    // none.
    script.addArgObj("prev");
    res.add(script);

    res.add(new cScriptInfo("on_item_pressed"));

    // При нажатии мыши на элемент
    script = new cScriptInfo("on_pointer_pressed");
    // Pointer press receives the position and the button as integers, in this order.
    script.addArgInt("x");
    script.addArgInt("y");
    script.addArgInt("button");
    res.add(script);

    // При перемещении мыши на элемент
    script = new cScriptInfo("on_pointer_move");
    script.addArgInt("x");
    script.addArgInt("y");
    res.add(script);

    // При перетаскивании мыши
    script = new cScriptInfo("on_pointer_dragged");
    // Dragging has the longest argument list, ten integers in all: x, y, button and time, then x0,
    // y0, dx0, dy0, adx0 and ady0.
    script.addArgInt("x");
    script.addArgInt("y");
    script.addArgInt("button");
    script.addArgInt("time");
    script.addArgInt("x0");
    script.addArgInt("y0");
    script.addArgInt("dx0");
    script.addArgInt("dy0");
    script.addArgInt("adx0");
    script.addArgInt("ady0");
    res.add(script);

    // При отжатии мыши на элементе
    script = new cScriptInfo("on_pointer_released");
    // Release repeats the first six drag arguments in the same order and stops before dx0.
    script.addArgInt("x");
    script.addArgInt("y");
    script.addArgInt("button");
    script.addArgInt("time");
    script.addArgInt("x0");
    script.addArgInt("y0");
    res.add(script);

    // При клике
    script = new cScriptInfo("on_pointer_click");
    // Click takes x0 and y0 rather than x and y, so its first two argument names differ from those
    // of press and move.
    script.addArgInt("x0");
    script.addArgInt("y0");
    script.addArgInt("button");
    res.add(script);

    // При фокусе
    script = new cScriptInfo("on_obj_focus");
    // The focus, press and click object events take obj and objPrev, while unfocus, mispress and
    // misclick take obj alone.
    script.addArgObj("obj");
    script.addArgObj("objPrev");
    res.add(script);

    // При расфокусировке
    script = new cScriptInfo("on_obj_unfocus");
    script.addArgObj("obj");
    res.add(script);

    // При нажатии на объект
    script = new cScriptInfo("on_obj_press");
    script.addArgObj("obj");
    script.addArgObj("objPrev");
    res.add(script);

    // При нажатии не на объект
    script = new cScriptInfo("on_obj_mispress");
    script.addArgObj("obj");
    res.add(script);

    // При отпускании на объекте
    script = new cScriptInfo("on_obj_click");
    script.addArgObj("obj");
    script.addArgObj("objPrev");
    res.add(script);

    // При отпускании не на объекте
    script = new cScriptInfo("on_obj_misclick");
    script.addArgObj("obj");
    res.add(script);

    return res;
  }

  private static cScriptsInfo getFormScriptsInfo() {
    cScriptsInfo res = new cScriptsInfo();
    // Form key events cover star, pound, f1, f2, back, clear and the ten digit keys, and none of
    // them has arguments.
    res.add(new cScriptInfo("on_key_star"));
    res.add(new cScriptInfo("on_key_pound"));
    res.add(new cScriptInfo("on_key_f1"));
    res.add(new cScriptInfo("on_key_f2"));
    res.add(new cScriptInfo("on_key_back"));
    res.add(new cScriptInfo("on_key_clear"));

    res.add(new cScriptInfo("on_key_0"));
    res.add(new cScriptInfo("on_key_1"));
    res.add(new cScriptInfo("on_key_2"));
    res.add(new cScriptInfo("on_key_3"));
    res.add(new cScriptInfo("on_key_4"));
    res.add(new cScriptInfo("on_key_5"));
    res.add(new cScriptInfo("on_key_6"));
    res.add(new cScriptInfo("on_key_7"));
    res.add(new cScriptInfo("on_key_8"));
    res.add(new cScriptInfo("on_key_9"));

    res.add(new cScriptInfo("on_show"));
    res.add(new cScriptInfo("on_hide"));

    res.add(new cScriptInfo("on_enter"));
    res.add(new cScriptInfo("on_exit"));

    // При клике не на объект
    cScriptInfo script = new cScriptInfo("on_pointer_miss_click");
    // Both miss events use one argument layout, x, y and button, the same as the item pointer
    // press event.
    script.addArgInt("x");
    script.addArgInt("y");
    script.addArgInt("button");
    res.add(script);

    // При нажатии не на объект
    script = new cScriptInfo("on_pointer_miss_press");
    script.addArgInt("x");
    script.addArgInt("y");
    script.addArgInt("button");
    res.add(script);
    return res;
  }

  private static cScriptsInfo getPageScriptsInfo() {
    cScriptsInfo res = new cScriptsInfo();
    // Of the page events, only the three error events take an argument, a single string named
    // info.
    res.add(new cScriptInfo("on_start"));
    res.add(new cScriptInfo("on_unload"));

    res.add(new cScriptInfo("on_client_update"));
    res.add(new cScriptInfo("on_connect"));
    res.add(new cScriptInfo("on_disconnect"));
    cScriptInfo script = new cScriptInfo("on_connection_error");
    script.addArgString("info");
    res.add(script);

    script = new cScriptInfo("on_server_error");
    script.addArgString("info");
    res.add(script);

    script = new cScriptInfo("on_client_error");
    script.addArgString("info");
    res.add(script);

    return res;
  }
}
