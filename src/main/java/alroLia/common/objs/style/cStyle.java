/*
 * Holds one skin style: packed alignment bits, font indices with fallbacks, margin, padding, size
 * limits, scroll metrics, background colours and tile files, and a back and fore layerset index
 * for each of six window parts. Font and layerset indices are resolved through the style sheet
 * taken from the skin at construction. save and load share a compact record: the id, a 64-bit
 * presence mask, then only the fields that differ from the defaults set by reset, in one fixed
 * order both methods must keep. render draws the window layerset over the client area and then,
 * when the caller's flags ask for them, scrollbars with proportionally sized thumbs.
 */
package alroLia.common.objs.style;

import client.IGraphics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.font.cFont;
import alroLia.common.objs.layers.cLayerset;
import alroLia.common.objs.layers.cLayersets;
import alroLia.common.struc.cBounds;
import alroLia.common.struc.cRect;
import alroLia.common.utils.U;
import alroLia.common.utils.cAncBounds;
import alroLia.common.utils.cLayout;
import alroLia.common.utils.cSizeLimit;

public class cStyle {

   /**
    * Indexed by the TYPE_ constants below, so the order of names must match their values.
    */
   public static final String[] _TYPE_NAMES = { "window", "hscroll", "hscroll_thumb", "vscroll", "vscroll_thumb", "scroll_cross" };
   public static final int TYPE_WINDOW = 0;
   public static final int TYPE_HSCROLL = 1;
   public static final int TYPE_HSCROLL_THUMB = 2;
   public static final int TYPE_VSCROLL = 3;
   public static final int TYPE_VSCROLL_THUMB = 4;
   public static final int TYPE_SCROLL_CROSS = 5;
   /**
    * Sizes both layerset index arrays and bounds the layerset loops in save and load.
    */
   public static final int COUNT_TYPE = 6;
   /**
    * A three-bit mask, wide enough for the type values 0..5.
    */
   public static final int MASK_TYPE = 7;
   private cStyleSheet m_styleSheet;
   private cSkin m_skin;
   /**
    * Shared collection from the style sheet; the short indices in the two arrays below point into
    * it.
    */
   private cLayersets m_layersets;
   /**
    * One index per part type, -1 meaning no layerset for that part.
    */
   private short m_backLayerset[];
   private short m_foreLayerset[];
   /**
    * Codes are shared across axes: top and left are 0, bottom and right are 2, so each axis needs
    * only one two-bit field.
    */
   public static final int ALIGN_TOP = 0;
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_CENTER = 1;
   public static final int ALIGN_BOTTOM = 2;
   public static final int ALIGN_RIGHT = 2;
   /**
    * m_flags packs four two-bit alignment fields into bits 0..7; the scroll-disable flags sit
    * above them at bits 8 and 9.
    */
   private static final int MASK_WND_HALIGN = 0x00000003;
   private static final int SHIFT_WND_HALIGN = 0;
   private static final int MASK_WND_VALIGN = 0x0000000C;
   private static final int SHIFT_WND_VALIGN = 2;
   private static final int MASK_CONTENT_HALIGN = 0x00000030;
   private static final int SHIFT_CONTENT_HALIGN = 4;
   private static final int MASK_CONTENT_VALIGN = 0x000000C0;
   private static final int SHIFT_CONTENT_VALIGN = 6;
   private int m_flags;
   /**
    * -1 means inherit: the sheet's default font for the normal index, and the normal font for the
    * focused and disabled ones.
    */
   private int m_fontIndex;
   private int m_fontFocusedIndex;
   private int m_fontDisabledIndex;
   private final cRect m_margin = new cRect();
   private final cRect m_padding = new cRect();
   private final cSizeLimit m_HSize = new cSizeLimit();
   private final cSizeLimit m_VSize = new cSizeLimit();
   /**
    * Saved as one byte, so only -128..127 survives a save and load.
    */
   private int m_pressedTextDx;
   private int m_pressedTextDy;
   private int m_scrollSize;
   private int m_scrollArrowSize;
   private int m_maxLines;
   /**
    * -1 means no tile file; saved as 16 bits and read back unsigned, with 0xFFFF turned back into
    * -1.
    */
   private int m_bgTileFile;
   private int m_bgTileFile2;
   /**
    * null means unset; the second array falls back to the first in getBgColorsEx.
    */
   private int m_bgColors[];
   private int m_bgColors2[];
   /**
    * A set bit disables the scrollbar, so a cleared m_flags leaves both scrollbars on.
    */
   private static final int F_NO_HSCROLL = 256;
   private static final int F_NO_VSCROLL = 512;
   private int m_index;
   private String m_id;

   /**
    * reset runs first so every field starts at its default; the style sheet must be read before
    * its layersets are. The id stays null with this constructor.
    */
   public cStyle(cSkin skin) {
      reset();
      m_styleSheet = skin.getStyleSheet();
      m_skin = skin;
      m_layersets = m_styleSheet.getLayersets();
   }

   public cStyle(cSkin skin, String id) {
      reset();
      m_skin = skin;
      m_styleSheet = skin.getStyleSheet();
      m_layersets = m_styleSheet.getLayersets();
      m_id = id;
   }

   public cStyleSheet getStyleSheet() {
      return m_styleSheet;
   }

   public cSkin getSkin() {
      return m_skin;
   }

   public int getBackLayerSetIndex(int type) {
      // type must be 0..COUNT_TYPE-1 or the array access throws.
      return m_backLayerset[type];
   }

   public void setBackLayerSetIndex(int type, int a) {
      // Narrowed to short, so values outside -32768..32767 wrap.
      m_backLayerset[type] = (short) a;
   }

   public int getForeLayerSetIndex(int type) {
      return m_foreLayerset[type];
   }

   public void setForeLayerSetIndex(int type, int a) {
      m_foreLayerset[type] = (short) a;
   }

   public cLayerset getBackLayerSet(int type) {
      short x = m_backLayerset[type];
      // Any value other than -1 is used directly as an index into the sheet's collection.
      return x != -1 ? m_layersets._get(x) : null;
   }

   public cLayerset getForeLayerSet(int type) {
      short x = m_foreLayerset[type];
      return x != -1 ? m_layersets._get(x) : null;
   }

   public final cLayerset getLayerSet(boolean foreLayer, int type) {
      return foreLayer ? getForeLayerSet(type) : getBackLayerSet(type);
   }

   public int getIndex() {
      return m_index;
   }

   public void setIndex(int a) {
      m_index = a;
   }

   public String getId() {
      return m_id;
   }

   public int getFontIndexEx() {
      // Resolves -1 to the sheet's default font index, whereas getFontIndex returns the raw value.
      return m_fontIndex == -1 ? m_styleSheet.getFontDefaultIndex() : m_fontIndex;
   }

   public int getFontIndex() {
      return m_fontIndex;
   }

   public void setFontIndex(int a) {
      m_fontIndex = a;
   }

   public int getFontFocusedIndex() {
      return m_fontFocusedIndex;
   }

   public void setFontFocusedIndex(int a) {
      m_fontFocusedIndex = a;
   }

   public int getFontDisabledIndex() {
      return m_fontDisabledIndex;
   }

   public void setFontDisabledIndex(int a) {
      m_fontDisabledIndex = a;
   }

   public cFont getFont() {
      return m_fontIndex != -1 ? m_styleSheet.getFont(m_fontIndex) : m_styleSheet.getFontDefault();
   }

   public cFont getFontFocused() {
      // Chain of fallbacks: focused font, then the normal font, then the sheet default.
      return m_fontFocusedIndex != -1 ? m_styleSheet.getFont(m_fontFocusedIndex) : getFont();
   }

   public cFont getFontDisabled() {
      return m_fontDisabledIndex != -1 ? m_styleSheet.getFont(m_fontDisabledIndex) : getFont();
   }

   public int getWndHAlign() {
      return (m_flags & MASK_WND_HALIGN) >>> SHIFT_WND_HALIGN;
   }

   public void setWndHAlign(int a) {
      // Shifted first and masked after, so extra bits are dropped; for example setWndVAlign(5)
      // gives 5<<2 = 0x14, masked with 0xC to 0x4, which reads back as 1.
      m_flags = (m_flags & ~MASK_WND_HALIGN) | ((a << SHIFT_WND_HALIGN) & MASK_WND_HALIGN);
   }

   public int getWndVAlign() {
      return (m_flags & MASK_WND_VALIGN) >>> SHIFT_WND_VALIGN;
   }

   public void setWndVAlign(int a) {
      m_flags = (m_flags & ~MASK_WND_VALIGN) | ((a << SHIFT_WND_VALIGN) & MASK_WND_VALIGN);
   }

   public int getContentHAlign() {
      return (m_flags & MASK_CONTENT_HALIGN) >>> SHIFT_CONTENT_HALIGN;
   }

   public void setContentHAlign(int a) {
      m_flags = (m_flags & ~MASK_CONTENT_HALIGN) | ((a << SHIFT_CONTENT_HALIGN) & MASK_CONTENT_HALIGN);
   }

   public int getContentVAlign() {
      return (m_flags & MASK_CONTENT_VALIGN) >>> SHIFT_CONTENT_VALIGN;
   }

   public void setContentVAlign(int a) {
      m_flags = (m_flags & ~MASK_CONTENT_VALIGN) | ((a << SHIFT_CONTENT_VALIGN) & MASK_CONTENT_VALIGN);
   }

   public int getPressedTextDx() {
      return m_pressedTextDx;
   }

   public void setPressedTextDx(int a) {
      m_pressedTextDx = a;
   }

   public int getPressedTextDy() {
      return m_pressedTextDy;
   }

   public void setPressedTextDy(int a) {
      m_pressedTextDy = a;
   }

   public cRect getMargin() {
      // Returns the field itself, so callers edit the margin in place.
      return m_margin;
   }

   public cRect getPadding() {
      return m_padding;
   }

   public cSizeLimit getHSize() {
      return m_HSize;
   }

   public cSizeLimit getVSize() {
      return m_VSize;
   }

   public int getScrollSize() {
      return m_scrollSize;
   }

   public void setScrollSize(int val) {
      m_scrollSize = val;
   }

   public int getScrollArrowSize() {
      return m_scrollArrowSize;
   }

   public void setScrollArrowSize(int val) {
      m_scrollArrowSize = val;
   }

   public int getMaxLines() {
      return m_maxLines;
   }

   public void setMaxLines(int a) {
      m_maxLines = a;
   }

   public void save(DataOutputStream data) throws IOException {
      // The mask is only known after every field has been examined, so fields go into a scratch
      // buffer first and the header is put in front afterwards.
      long cur_mask = 0;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream bdata = new DataOutputStream(baos);
      // 0x55 is the default set by reset(): all alignments centered
      if (m_flags != 0x55) {
         bdata.writeInt(m_flags);
         cur_mask |= 1L;
      }
      // Each field is written only when it differs from its reset default, and it sets its own
      // mask bit. Example: with only fontIndex 3 and margin.left 2 set, the mask is 2 + 16 = 0x12
      // and the payload is two shorts, 4 bytes.
      if (m_fontIndex != -1) {
         bdata.writeShort(m_fontIndex);
         cur_mask |= 1L << 1;
      }
      if (m_fontFocusedIndex != -1) {
         bdata.writeShort(m_fontFocusedIndex);
         cur_mask |= 1L << 2;
      }
      if (m_fontDisabledIndex != -1) {
         bdata.writeShort(m_fontDisabledIndex);
         cur_mask |= 1L << 3;
      }
      // Written as shorts, so only -32768..32767 survives a save and load.
      if (m_margin.left != 0) {
         bdata.writeShort(m_margin.left);
         cur_mask |= 1L << 4;
      }
      if (m_margin.right != 0) {
         bdata.writeShort(m_margin.right);
         cur_mask |= 1L << 5;
      }
      if (m_margin.top != 0) {
         bdata.writeShort(m_margin.top);
         cur_mask |= 1L << 6;
      }
      if (m_margin.bottom != 0) {
         bdata.writeShort(m_margin.bottom);
         cur_mask |= 1L << 7;
      }
      if (m_padding.left != 0) {
         bdata.writeShort(m_padding.left);
         cur_mask |= 1L << 8;
      }
      if (m_padding.right != 0) {
         bdata.writeShort(m_padding.right);
         cur_mask |= 1L << 9;
      }
      if (m_padding.top != 0) {
         bdata.writeShort(m_padding.top);
         cur_mask |= 1L << 10;
      }
      if (m_padding.bottom != 0) {
         bdata.writeShort(m_padding.bottom);
         cur_mask |= 1L << 11;
      }
      if (m_HSize.m_min != 0) {
         bdata.writeShort(m_HSize.m_min);
         cur_mask |= 1L << 12;
      }
      if (m_HSize.m_max != 0) {
         bdata.writeShort(m_HSize.m_max);
         cur_mask |= 1L << 13;
      }
      if (m_VSize.m_min != 0) {
         bdata.writeShort(m_VSize.m_min);
         cur_mask |= 1L << 14;
      }
      if (m_VSize.m_max != 0) {
         bdata.writeShort(m_VSize.m_max);
         cur_mask |= 1L << 15;
      }
      if (m_pressedTextDx != 0) {
         // writeByte keeps the low 8 bits and load reads them signed, so only -128..127 survives.
         bdata.writeByte(m_pressedTextDx);
         cur_mask |= 1L << 16;
      }
      if (m_pressedTextDy != 0) {
         bdata.writeByte(m_pressedTextDy);
         cur_mask |= 1L << 17;
      }
      if (m_scrollSize != 0) {
         bdata.writeByte(m_scrollSize);
         cur_mask |= 1L << 18;
      }
      if (m_scrollArrowSize != 0) {
         bdata.writeByte(m_scrollArrowSize);
         cur_mask |= 1L << 19;
      }
      if (m_maxLines != 0) {
         bdata.writeByte(m_maxLines);
         cur_mask |= 1L << 20;
      }
      if (m_bgColors != null) {
         // Must stay paired with U.readIntArrayB in load, which reads the array back at the same
         // position.
         U.writeIntArrayB(bdata, m_bgColors);
         cur_mask |= 1L << 21;
      }
      if (m_bgColors2 != null) {
         U.writeIntArrayB(bdata, m_bgColors2);
         cur_mask |= 1L << 22;
      }
      if (m_bgTileFile != -1) {
         bdata.writeShort(m_bgTileFile);
         cur_mask |= 1L << 23;
      }
      if (m_bgTileFile2 != -1) {
         bdata.writeShort(m_bgTileFile2);
         cur_mask |= 1L << 24;
      }
      // two bits per type: back layerset, then fore layerset
      for (int k = 0; k < COUNT_TYPE; k++) {
         if (m_backLayerset[k] != -1) {
            bdata.writeShort(m_backLayerset[k]);
            // Bits 25..36 lie past bit 31, hence the 1L; for example the fore layerset of
            // TYPE_VSCROLL_THUMB (k = 4) uses bit 34.
            cur_mask |= 1L << (25 + k * 2);
         }
         if (m_foreLayerset[k] != -1) {
            bdata.writeShort(m_foreLayerset[k]);
            cur_mask |= 1L << (26 + k * 2);
         }
      }
      byte[] xblock = baos.toByteArray();
      // Clears the scratch buffer so it can be reused for the header followed by the copied
      // payload.
      baos.reset();
      bdata.writeUTF(m_id);
      bdata.writeLong(cur_mask);
      bdata.write(xblock);
      // The whole record reaches the caller's stream in a single write.
      data.write(baos.toByteArray());
   }

   public void load(DataInputStream in) throws IOException {
      // Fields whose bit is clear keep their defaults instead of values left from an earlier load.
      reset();
      m_id = in.readUTF();
      long cur_mask = in.readLong();
      // Reads must follow save's order exactly, because one skipped or extra read shifts every
      // later field. Int shifts are enough here because these bits stop at 24.
      if ((cur_mask & 0x00000001) != 0) {
         m_flags = in.readInt();
      }
      if ((cur_mask & (1 << 1)) != 0) {
         m_fontIndex = in.readShort();
      }
      if ((cur_mask & (1 << 2)) != 0) {
         m_fontFocusedIndex = in.readShort();
      }
      if ((cur_mask & (1 << 3)) != 0) {
         m_fontDisabledIndex = in.readShort();
      }
      if ((cur_mask & (1 << 4)) != 0) {
         m_margin.left = in.readShort();
      }
      if ((cur_mask & (1 << 5)) != 0) {
         m_margin.right = in.readShort();
      }
      if ((cur_mask & (1 << 6)) != 0) {
         m_margin.top = in.readShort();
      }
      if ((cur_mask & (1 << 7)) != 0) {
         m_margin.bottom = in.readShort();
      }
      if ((cur_mask & (1 << 8)) != 0) {
         m_padding.left = in.readShort();
      }
      if ((cur_mask & (1 << 9)) != 0) {
         m_padding.right = in.readShort();
      }
      if ((cur_mask & (1 << 10)) != 0) {
         m_padding.top = in.readShort();
      }
      if ((cur_mask & (1 << 11)) != 0) {
         m_padding.bottom = in.readShort();
      }
      if ((cur_mask & (1 << 12)) != 0) {
         m_HSize.m_min = in.readShort();
      }
      if ((cur_mask & (1 << 13)) != 0) {
         m_HSize.m_max = in.readShort();
      }
      if ((cur_mask & (1 << 14)) != 0) {
         m_VSize.m_min = in.readShort();
      }
      if ((cur_mask & (1 << 15)) != 0) {
         m_VSize.m_max = in.readShort();
      }
      if ((cur_mask & (1 << 16)) != 0) {
         m_pressedTextDx = in.readByte();
      }
      if ((cur_mask & (1 << 17)) != 0) {
         m_pressedTextDy = in.readByte();
      }
      if ((cur_mask & (1 << 18)) != 0) {
         m_scrollSize = in.readByte();
      }
      if ((cur_mask & (1 << 19)) != 0) {
         m_scrollArrowSize = in.readByte();
      }
      if ((cur_mask & (1 << 20)) != 0) {
         m_maxLines = in.readByte();
      }
      if ((cur_mask & (1 << 21)) != 0) {
         m_bgColors = U.readIntArrayB(in);
      }
      if ((cur_mask & (1 << 22)) != 0) {
         m_bgColors2 = U.readIntArrayB(in);
      }
      if ((cur_mask & (1 << 23)) != 0) {
         // Read unsigned so that 0xFFFF can be mapped back to -1; other values come back as
         // 0..65534.
         m_bgTileFile = in.readUnsignedShort();
         if (m_bgTileFile == 0xFFFF) {
            m_bgTileFile = -1;
         }
      }
      if ((cur_mask & (1 << 24)) != 0) {
         m_bgTileFile2 = in.readUnsignedShort();
         if (m_bgTileFile2 == 0xFFFF) {
            m_bgTileFile2 = -1;
         }
      }
      // two bits per type: back layerset, then fore layerset
      for (int k = 0; k < COUNT_TYPE; k++) {
         // 1L is required because these bits go up to 36.
         if ((cur_mask & (1L << (25 + k * 2))) != 0) {
            m_backLayerset[k] = in.readShort();
         }
         if ((cur_mask & (1L << (26 + k * 2))) != 0) {
            m_foreLayerset[k] = in.readShort();
         }
      }
   }

   /**
    * After this, each alignment field is 1, which makes m_flags 0x55, the value save treats as
    * default. The scroll-disable bits are cleared, so both scrollbars are enabled. The id is not
    * touched.
    */
   private void reset() {
      m_flags = 0;
      setWndHAlign(ALIGN_CENTER);
      setWndVAlign(ALIGN_CENTER);
      setContentHAlign(ALIGN_CENTER);
      setContentVAlign(ALIGN_CENTER);
      m_fontIndex = -1;
      m_fontFocusedIndex = -1;
      m_fontDisabledIndex = -1;
      m_margin.clear();
      m_padding.clear();
      m_HSize.clear();
      m_VSize.clear();
      m_pressedTextDx = 0;
      m_pressedTextDy = 0;
      m_scrollSize = 0;
      m_scrollArrowSize = 0;
      m_maxLines = 0;
      m_backLayerset = U.ar_resize((short[]) null, COUNT_TYPE, (short) -1);
      m_foreLayerset = U.ar_resize((short[]) null, COUNT_TYPE, (short) -1);
      m_bgTileFile = -1;
      m_bgTileFile2 = -1;
      m_bgColors = null;
      m_bgColors2 = null;
   }

   @Override
   public String toString() {
      return super.toString() + " " + m_id;
   }

   /**
    * flags here are the caller's render flags, not m_flags, and they are passed on to each
    * layerset render. ancbnd.content is overwritten for each part drawn, so after return it holds
    * the bounds of the last part.
    */
   public void render(boolean foreLayer, int flags, IGraphics gr, cAncBounds ancbnd, cLayout layout, int scroll_x, int scroll_y) {
      cLayerset layerSet = getLayerSet(foreLayer, TYPE_WINDOW);
      if (layerSet != null) {
         // The layout's client rectangle is relative, so bnd's origin is added to make it
         // absolute.
         ancbnd.content.set(ancbnd.bnd.x + layout.clientX(), ancbnd.bnd.y + layout.clientY(),
                 layout.clientW(), layout.clientH());
         layerSet.render(gr, ancbnd, flags);
      }
      int scroll_arrow_size = getScrollArrowSize();
      // The horizontal bar is drawn when bit 256 of the caller's flags is set. It sits below the
      // client area, starting at clientY2, and is hscroll_height tall.
      if ((flags & F_NO_HSCROLL) != 0) {
         ancbnd.content.set(ancbnd.bnd.x + layout.clientX(), ancbnd.bnd.y + layout.clientY2(),
                 layout.clientW(), layout.hscroll_height);
         layerSet = getLayerSet(foreLayer, TYPE_HSCROLL);
         if (layerSet != null) {
            layerSet.render(gr, ancbnd, flags);
         }
         int xrange = layout.contentW - layout.clientW(), xpos;
         // sbnd is the same object as ancbnd.content, so the bar geometry must be read before
         // content is reset for the thumb; the set call evaluates its arguments before it
         // overwrites them.
         cBounds sbnd = ancbnd.content;
         xpos = sbnd.x + scroll_arrow_size;
         // The track is the bar minus one arrow at each end.
         int xsize = sbnd.right() - scroll_arrow_size - xpos;
         // Thumb length is the track times the visible fraction, at least the bar height but
         // capped at the track. Example: bar from 0 to 200 with arrows of 10 gives a track of 180;
         // clientW 100 of contentW 400 gives 45.
         int psize = xsize * layout.clientW() / layout.contentW;
         if (psize < sbnd.h) {
            psize = Math.min(sbnd.h, xsize);
         }
         // Multiplies before dividing to keep integer precision. Continuing the example: xrange
         // 300, scroll_x 150 gives (180-45)*150/300 = 67, so the thumb starts at x = 77.
         int ppos = (xsize - psize) * scroll_x / xrange;
         layerSet = getLayerSet(foreLayer, TYPE_HSCROLL_THUMB);
         if (layerSet != null) {
            ancbnd.content.set(ppos + xpos, sbnd.y, psize, sbnd.h);
            layerSet.render(gr, ancbnd, flags);
         }
      }
      // The vertical bar is drawn when bit 0x800 of the caller's flags is set. It sits right of
      // the client area, starting at clientX2, and is vscroll_width wide.
      if ((flags & 0x800) != 0) {
         ancbnd.content.set(ancbnd.bnd.x + layout.clientX2(), ancbnd.bnd.y + layout.clientY(),
                 layout.vscroll_width, layout.clientH());
         layerSet = getLayerSet(foreLayer, TYPE_VSCROLL);
         if (layerSet != null) {
            layerSet.render(gr, ancbnd, flags);
         }
         int yrange = layout.contentH - layout.clientH(), ypos;
         cBounds sbnd = ancbnd.content;
         ypos = sbnd.y + scroll_arrow_size;
         // The track is the bar minus one arrow at the top and one at the bottom.
         int ysize = sbnd.bottom() - scroll_arrow_size - ypos;
         int psize = ysize * layout.clientH() / layout.contentH;
         // The thumb is never shorter than the bar is wide.
         psize = Math.max(sbnd.w, psize);
         if (psize < sbnd.w) {
            psize = Math.min(sbnd.w, ysize);
         }
         // Places the thumb the same way as the horizontal one, scaling scroll_y over yrange into
         // the free track length.
         int ppos = (ysize - psize) * scroll_y / yrange;
         layerSet = getLayerSet(foreLayer, TYPE_VSCROLL_THUMB);
         if (layerSet != null) {
            ancbnd.content.set(sbnd.x, ppos + ypos, sbnd.w, psize);
            layerSet.render(gr, ancbnd, flags);
         }
      }
   }

   public int getBgTileFileEx(boolean second) {
      // When second is true, the second tile file is used if it is set, otherwise the first; when
      // false, the first is returned as is.
      return second ? m_bgTileFile2 == -1 ? m_bgTileFile : m_bgTileFile2 : m_bgTileFile;
   }

   public int getBgTileFile() {
      return m_bgTileFile;
   }

   public void setBgTileFile(int a) {
      m_bgTileFile = a;
   }

   public int getBgTileFile2() {
      return m_bgTileFile2;
   }

   public void setBgTileFile2(int a) {
      m_bgTileFile2 = a;
   }

   public boolean hasBgColors() {
      return m_bgColors != null;
   }

   public int getBgColorCount() {
      // An unset array counts as zero colours.
      return m_bgColors == null ? 0 : m_bgColors.length;
   }

   public int[] getBgColors() {
      return m_bgColors;
   }

   public void setBgColors(int[] a) {
      m_bgColors = a;
   }

   public int[] getBgColorsEx(boolean second) {
      // Same fallback as the tile files: the second array if it is set, otherwise the first.
      return second ? m_bgColors2 == null ? m_bgColors : m_bgColors2 : m_bgColors;
   }

   public boolean hasBgColors2() {
      return m_bgColors2 != null;
   }

   public int getBgColor2Count() {
      return m_bgColors2 == null ? 0 : m_bgColors2.length;
   }

   public int[] getBgColors2() {
      return m_bgColors2;
   }

   public void setBgColors2(int[] a) {
      m_bgColors2 = a;
   }

   public int calcBgtileMinWidth(int nColors) {
      return 0;
   }

   public boolean hasHScroll() {
      // True after reset, because reset clears this bit.
      return (m_flags & F_NO_HSCROLL) == 0;
   }

   public void setHScroll(boolean val) {
      // Only bit 256 changes; the alignment bits and the vertical flag are left as they are.
      if (val) {
         m_flags &= ~F_NO_HSCROLL;
      } else {
         m_flags |= F_NO_HSCROLL;
      }
   }

   public boolean hasVScroll() {
      return (m_flags & F_NO_VSCROLL) == 0;
   }

   public void setVScroll(boolean val) {
      if (val) {
         m_flags &= ~F_NO_VSCROLL;
      } else {
         m_flags |= F_NO_VSCROLL;
      }
   }
   public static final int[] ANCHOR_TABLE = { 31, 1, 0 };
}
