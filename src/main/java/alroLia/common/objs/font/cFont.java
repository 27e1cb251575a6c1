/*
 * Defines an abstract bitmap font and the static text renderers that walk a string in which
 * private-use characters are markup. U+E001–U+E0FF switch to env.fonts, U+E100–U+E1FF pick colors,
 * U+E301–U+E303 change alignment, and U+E400–U+E8FF embed images looked up through env.fileCache.
 * drawString, drawStringC and drawStringR draw left-to-right, centered and right-to-left. They
 * share progress through the mutable cRenderTextEnv (from, text_x, text_w, x1, x2) and hand the
 * rest of the string to each other when an alignment marker appears. Each character goes through
 * drawChar or drawCharR, which return its advance width and draw only when the current pass
 * allows. Subclasses supply glyph lookup, widths, drawing and resource preparation.
 */
package alroLia.common.objs.font;

import client.IGraphics;

import alroLia.common.objs.IResource;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.utils.Fn;
import alroLia.common.utils.cFileCacheItem;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cFilesInfoEx;
import alroLia.common.utils.cRenderTextEnv;

public abstract class cFont implements IResource {

    public static final char CHAR_FONT_FROM = '\uE001';

    public static final char CHAR_FONT_TO = '\uE0FF';

    public static final char CHAR_COLOR_FROM = '\uE100';

    public static final char CHAR_COLOR_TO = '\uE1FF';

    /**
     * Equals CHAR_FONT_FROM, so the custom range encloses the font, color, meta and image ranges.
     * In the draw loops, a custom character that is not an image and matches no branch is consumed
     * without drawing or advancing.
     */
    public static final char CHAR_CUSTOM_FROM = '\uE001';

    public static final char CHAR_CUSTOM_TO = '\uE8FF';

    public static final char CHAR_IMAGE_FROM = '\uE400';

    public static final char CHAR_IMAGE_TO = '\uE8FF';

    public static final char CHAR_META_BLOCK = '\uE300';

    public static final char CHAR_ALIGN_LEFT = (char) (CHAR_META_BLOCK + 1);

    public static final char CHAR_ALIGN_CENTER = (char) (CHAR_META_BLOCK + 2);

    public static final char CHAR_ALIGN_RIGHT = (char) (CHAR_META_BLOCK + 3);

    /**
     * Sits just below CHAR_CUSTOM_FROM, so the draw loops route it to drawChar like a normal
     * character, where it gets the m_spaceSize width.
     */
    public static final char CHAR_NO_BREAK_SPACE = (char) 0xE000;

    public static final int ALIGN_LEFT = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_RIGHT = 2;

    /**
     * Added to an embedded image's height when placing it, so y = text_y - height + 2 - y0. With
     * height 20, text_y 100 and y0 0, the image spans 82 to 102 and hangs 2 pixels below text_y.
     */
    public static final int CONTENT_BASELINE = -2;

    public static final int[] ANCHOR_TABLE = new int[]{31, 1, 0};

    // measurements
    protected int m_height;

    protected int m_topline;

    /**
     * Subtracted from env.text_y before a glyph is drawn, so the glyph's anchor sits m_baseline
     * pixels above text_y.
     */
    protected int m_baseline;

    protected int m_spaceSize;

    /**
     * Extra spacing the draw loops add after every character whose width is positive; zero-width
     * characters get none.
     */
    protected int m_dx;

    protected int m_dy;

    public cFont() {
    }

    public final int height() {
        return m_height;
    }

    public final int topline() {
        return m_topline;
    }

    public final int baseline() {
        return m_baseline;
    }

    public final int spaceSize() {
        return m_spaceSize;
    }

    public final int dx() {
        return m_dx;
    }

    public final int dy() {
        return m_dy;
    }

    /**
     * Spaces and the no-break space use m_spaceSize. Anything else goes through charIndex and
     * _charWidth, and any Throwable from them is printed and yields 0.
     */
    public final int charWidth(char ch, cFont[] fonts) {
        int width = 0;
        if (ch == CHAR_NO_BREAK_SPACE || ch == ' ') {
            width = m_spaceSize;
        } else {
            try {
                int idx = charIndex(ch);
                width = _charWidth(idx);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return width;
    }

    /**
     * Returns the advance width of ch placed at env.text_x; the caller moves text_x. A character
     * with no glyph (charIndex -1), or an image whose cache item or renderable is missing, gives
     * 0, which the loops treat as no advance.
     */
    public static int drawChar(cRenderTextEnv env, char ch,
                               cFont font) {
        int width = 0;
        if (ch == CHAR_NO_BREAK_SPACE || ch == ' ') {
            width = font.m_spaceSize;
        } else {
            // Image characters map to slot ch - CHAR_IMAGE_FROM in env.fileIndexes, e.g. U+E402
            // uses slot 2. Without fileObjIds the object id is 0.
            if ((ch >= CHAR_IMAGE_FROM) && (ch <= CHAR_IMAGE_TO)) {
                int imgIdx = ch - CHAR_IMAGE_FROM;
                int fileIdx = env.fileIndexes[imgIdx];
                short objId = env.fileObjIds == null ? 0 : env.fileObjIds[imgIdx];
                IRenderable renderable = Fn.getRenderable(env.fileCache, fileIdx, null);
                cFileCacheItem item = env.fileCache.get(fileIdx);
                if (item != null && renderable != null) {
                    if (item.getId() == 2337) {
                    }
                    // The width is returned even when the image is skipped in this pass, so static
                    // and animation passes compute the same positions.
                    width = renderable.getWidth(objId);
                    int height = renderable.getHeight(objId);
                    boolean hasAmination = renderable.hasAnimation(objId);
                    // Animated images draw only when drawAnimation is set, and still images only
                    // when drawStatic is set.
                    if ((env.drawAnimation && hasAmination)
                            || (env.drawStatic && !hasAmination)) {
                        // draw image.
                        renderable.render(env.g, objId, env.time,
                                env.text_x - renderable.getX0(objId),
                                env.text_y - (height + CONTENT_BASELINE)
                                        - renderable.getY0(objId));
                    }
                }
            } else {
                int idx = font.charIndex(ch);
                if (idx != -1) {
                    width = font._charWidth(idx);
                    if (env.drawStatic) {
                        // Glyphs are drawn only in static passes.
                        font._drawChar(idx, env.g, env.text_x, env.text_y
                                - font.m_baseline);
                    }
                }
            }
        }
        return width;
    }

    /**
     * Mirrors drawChar for right-to-left layout: env.text_x is the right edge, so images and
     * glyphs are drawn at text_x - width.
     */
    public static int drawCharR(cRenderTextEnv env, char ch,
                                cFont font) {
        int width = 0;
        if (ch == CHAR_NO_BREAK_SPACE || ch == ' ') {
            width = font.m_spaceSize;
        } else {
            if ((ch >= CHAR_IMAGE_FROM) && (ch <= CHAR_IMAGE_TO)) {
                int imgIdx = ch - CHAR_IMAGE_FROM;
                int fileIdx = env.fileIndexes[imgIdx];
                short objId = env.fileObjIds == null ? 0 : env.fileObjIds[imgIdx];
                IRenderable renderable = Fn.getRenderable(env.fileCache, fileIdx, null);
                cFileCacheItem item = env.fileCache.get(fileIdx);
                if (item != null) {
                    // Unlike drawChar, the size comes from the cache item rather than the
                    // renderable. The width is returned even with no renderable, and the
                    // renderable's origin offsets are not applied.
                    width = item.m_width;
                    int height = item.m_height;
                    if (renderable != null) {
                        boolean hasAmination = renderable.hasAnimation(objId);
                        if ((env.drawAnimation && hasAmination)
                                || (env.drawStatic && !hasAmination)) {
                            // draw image.
                            renderable.render(env.g, objId, env.time,
                                    env.text_x - width, env.text_y
                                            - (height + CONTENT_BASELINE));
                        }
                    }
                }
            } else {
                int idx = font.charIndex(ch);
                if (idx != -1) {
                    width = font._charWidth(idx);
                    if (env.drawStatic) {
                        font._drawChar(idx, env.g, env.text_x - width, env.text_y
                                - font.m_baseline);
                    }
                }
            }
        }
        return width;
    }

    /**
     * Sets env.text_x for the requested alignment; left keeps the caller's text_x. For center,
     * x1=0, x2=100 and text_w=40 start at 30, leaving 30 pixels on each side.
     */
    public static void drawStringEx(cRenderTextEnv env, int alignType,
                                    cFont font) {
        if (alignType == ALIGN_LEFT) {
            drawString(env, font);
        } else {
            if (alignType == ALIGN_RIGHT) {
                // initialize
                env.text_x = env.x2;
                drawStringR(env, font);
            } else {
                // initialize
                env.text_x = (env.x1 + env.x2 - env.text_w) / 2;
                drawStringC(env, font);
            }
        }
    }

    /**
     * Draws left to right from env.from, advancing env.from, text_x and text_w, until env.to is
     * reached or text_x passes the clip's right edge. env keeps the stopping point.
     */
    public static void drawString(cRenderTextEnv env, cFont font) {
        // local values
        IGraphics g = env.g;
        int dx = 0;
        if (font != null) {
            dx = font.m_dx;
        }
        int clipX2 = g.getClipX2();
        // iterate
        String string = env.string;
        for (; (env.from < env.to) && (env.text_x < clipX2); ) {
            char ch = string.charAt(env.from++);
            // Images and every character outside the custom range are drawn; the remaining custom
            // characters are markup.
            if (((ch >= CHAR_IMAGE_FROM) && (ch <= CHAR_IMAGE_TO))
                    || (ch < CHAR_CUSTOM_FROM || ch > CHAR_CUSTOM_TO)) {
                int width = drawChar(env, ch, font);
                if (width > 0) {
                    env.text_x += width + dx;
                    env.text_w -= width + dx;
                }
            } else if (ch >= CHAR_FONT_FROM && ch <= CHAR_FONT_TO) {
                // U+E001 selects env.fonts[0]. An index beyond the array throws before assignment,
                // so the previous font and dx stay in use.
                int idx = ch - CHAR_FONT_FROM;
                try {
                    font = env.fonts[idx];
                    dx = font.dx();
                } catch (Throwable ex) {
                }
            } else if ((ch >= CHAR_COLOR_FROM) && (ch < CHAR_COLOR_TO)) {
                int idx = ch - CHAR_CUSTOM_FROM;
                try {
                    // the color is looked up but not applied
                    int color = env.colors[idx];
                } catch (Throwable ex) {
                }
            } else if (ch == CHAR_COLOR_TO) {
                // end of color block: nothing to do
            } else if (ch == CHAR_ALIGN_RIGHT) {
                // Pins the end of the left part as x1, then draws the rest right-aligned from x2
                // back toward it. The break keeps this loop from also drawing the text that
                // drawStringR handles.
                env.x1 = env.text_x;
                env.text_x = env.x2;
                drawStringR(env, font);
                break;
            } else if (ch == CHAR_ALIGN_CENTER) {
                env.x1 = env.text_x;
                // Centres the remaining width text_w between the current position and x2.
                env.text_x = (env.text_x + env.x2 - env.text_w) / 2;
                drawStringC(env, font);
                break;
            }
        }
    }

    public static void drawStringC(cRenderTextEnv env, cFont font) {
        // local values
        IGraphics g = env.g;
        int dx = 0;
        if (font != null) {
            dx = font.m_dx;
        }
        // Holds the x just after the last drawn character (x1 until one is drawn). A following
        // left or right segment therefore starts where the centred text ended.
        int initialStartX = env.x1;
        int clipX2 = g.getClipX2();
        // iterate
        String string = env.string;
        for (; (env.from < env.to) && (env.text_x < clipX2); ) {
            char ch = string.charAt(env.from++);
            if (((ch >= CHAR_IMAGE_FROM) && (ch <= CHAR_IMAGE_TO))
                    || (ch < CHAR_CUSTOM_FROM || ch > CHAR_CUSTOM_TO)) {
                int width = drawChar(env, ch, font);
                if (width > 0) {
                    env.text_x += width + dx;
                    env.text_w -= width + dx;
                    initialStartX = env.text_x;
                }
            } else if (ch >= CHAR_FONT_FROM && ch <= CHAR_FONT_TO) {
                int idx = ch - CHAR_FONT_FROM;
                try {
                    font = env.fonts[idx];
                    dx = font.dx();
                } catch (Throwable ex) {
                }
            } else if ((ch >= CHAR_COLOR_FROM) && (ch < CHAR_COLOR_TO)) {
                int idx = ch - CHAR_CUSTOM_FROM;
                try {
                    // the color is looked up but not applied
                    int color = env.colors[idx];
                } catch (Throwable ex) {
                }
            } else if (ch == CHAR_COLOR_TO) {
                // end of color block: nothing to do
            } else if (ch == CHAR_ALIGN_RIGHT) {
                env.x1 = initialStartX;
                env.text_x = env.x2;
                drawStringR(env, font);
                break;
            } else if (ch == CHAR_ALIGN_LEFT) {
                env.x1 = initialStartX;
                env.text_x = initialStartX;
                drawString(env, font);
                break;
            }
        }
    }

    /**
     * Draws right to left, ending at env.text_x, which callers set to the right edge. It stops at
     * env.from or when text_x reaches the clip's left edge. env.from is not advanced, so the start
     * index stays as the caller left it.
     */
    public static void drawStringR(cRenderTextEnv env,
                                   cFont font) {
        // local values
        IGraphics g = env.g;
        String string = env.string;
        int startFrom = env.from;
        int idxL = string.substring(env.from, env.to).indexOf('\uE301');
        int idxR = string.substring(env.from, env.to).indexOf('\uE302');
        if (idxL == -1) {
            idxL = idxR;
        } else {
            idxL = (idxR == -1) || (idxL < idxR) ? idxL : idxR;
        }
        // E.g. from=10 with a left marker at offset 3 and a center marker at offset 5 gives idxL=3
        // and startIdx=14. The pre-decrement below then starts the scan at index 13; with no
        // marker the scan starts at to-1.
        int startIdx = ((idxL == -1) ? env.to : (env.from + idxL + 1))/*meta block size*/;
        int dx = 0;
        if (font != null) {
            dx = font.m_dx;
        }
        // iterate
        int clipX = g.getClipX();
        for (--startIdx; env.from <= startIdx && env.text_x > clipX; ) {
            char ch = string.charAt(startIdx--);
            if (((ch >= CHAR_IMAGE_FROM) && (ch <= CHAR_IMAGE_TO))
                    || (ch < CHAR_CUSTOM_FROM || ch > CHAR_CUSTOM_TO)) {
                int width = drawCharR(env, ch, font);
                if (width > 0) {
                    env.text_x -= width + dx;
                    env.text_w -= width + dx;
                }
            } else if (ch >= CHAR_FONT_FROM && ch <= CHAR_FONT_TO) {
                int idx = ch - CHAR_FONT_FROM;
                try {
                    font = env.fonts[idx];
                    dx = font.dx();
                } catch (Throwable ex) {
                }
            } else if ((ch >= CHAR_COLOR_FROM) && (ch < CHAR_COLOR_TO)) {
                int idx = ch - CHAR_CUSTOM_FROM;
                try {
                    // the color is looked up but not applied
                    int color = env.colors[idx];
                } catch (Throwable ex) {
                }
            } else if (ch == CHAR_COLOR_TO) {
                // end of color block: nothing to do
            } else if (ch == CHAR_ALIGN_LEFT) {
                // The left edge of the right part becomes x2, and the left part is drawn forward
                // from x1.
                env.x2 = env.text_x;
                env.text_x = env.x1;
                drawString(env, font);
                break;
            } else if (ch == CHAR_ALIGN_CENTER) {
                env.x2 = env.text_x;
                // The centered part is drawn between x1 and the right part's start.
                env.text_x = (env.x1 + env.text_x - env.text_w) / 2;
                drawStringC(env, font);
                break;
            }
        }
    }

    public abstract int _charWidth(int index);

    public abstract int _drawChar(int idx, IGraphics g, int anchorX, int anchorY);

    public abstract int _drawCharR(int idx, IGraphics g, int anchorX, int anchorY);

    /**
     * Returns the glyph index for ch; drawChar and drawCharR treat -1 as no glyph.
     */
    public abstract int charIndex(char ch);

    public abstract void reduceCachedObjsUse();

    public abstract void useFiles(cFilesInfo requestor);

    public abstract void useFiles(cFilesInfoEx requestor);

    /**
     * cFontset.prepare counts this font as outstanding until this returns true.
     */
    public abstract boolean prepare();
}
