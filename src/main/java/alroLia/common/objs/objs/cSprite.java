/*
 * Draws one object from a file held in a shared file cache, at a stored rectangle, and drives its
 * time-based animation. load and save keep a fixed order of six shorts followed by the file-info
 * list. preprocess must run before drawing: it registers every file-info entry with the cache and
 * picks the entry named by m_file, and release undoes every registration. render looks up the
 * renderable through that cache index, starts the clock on the first draw and passes a time from
 * updateAnim. animStart arms an animation, and processAnim advances it between draws once render
 * has started the clock.
 */
package alroLia.common.objs.objs;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.cItem;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.objs.cobjSprite;
import alroLia.common.utils.Fn;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;

public class cSprite extends cElem {

    /**
     * Index into the m_filesInfo entries picking which registered file is drawn; -1 makes
     * preprocess register nothing.
     */
    private int m_file = -1;
    /**
     * Object id inside the chosen file, passed to the renderable's render, getAnimTime and
     * useRefered.
     */
    private int m_fileObjId = -1;

    private int m_width;
    private int m_height;
    private int m_x1;
    private int m_y1;
    private cFilesInfo m_filesInfo = new cFilesInfo();


    public cFilesInfo getFilesInfo() {
        return m_filesInfo;
    }


    @Override
    public int getX1() {
        return m_x1;
    }


    @Override
    public int getY1() {
        return m_y1;
    }


    @Override
    public int getW() {
        return m_width;
    }


    @Override
    public int getH() {
        return m_height;
    }


    @Override
    public Object getThis()
    {
        return this;
    }


    @Override
    public String getType() {
        return "sprite";
    }


    @Override
    public IElem makeInstance() {
        return new cSprite();
    }


    /**
     * Changes only the stored values; the cache index for a new file is worked out only by the
     * next preprocess or reprocess.
     */
    public void setData(int fltFile, int fltObj, int x1, int y1, int w, int h)
    {
        m_file = fltFile;
        m_fileObjId = fltObj;
        m_x1 = x1;
        m_y1 = y1;
        m_width = w;
        m_height = h;
    }


    @Override
    public void load(final DataInputStream dis, final int fileVersion) throws IOException
    {
        super.load(dis, fileVersion);

        // Each value is read as a signed short in the same order save writes it, so a stored -1
        // comes back as -1, while values outside -32768..32767 do not survive a save and load.
        m_file = dis.readShort();
        m_fileObjId = dis.readShort();
        m_x1 = dis.readShort();
        m_y1 = dis.readShort();
        m_width = dis.readShort();
        m_height = dis.readShort();
        m_filesInfo.load(dis);
    }


    @Override
    public void save(final DataOutputStream dos) throws IOException
    {
        super.save(dos);

        dos.writeShort(m_file);
        dos.writeShort(m_fileObjId);
        dos.writeShort(m_x1);
        dos.writeShort(m_y1);
        dos.writeShort(m_width);
        dos.writeShort(m_height);
        m_filesInfo.save(dos);
    }


    public int getFile()
    {
        return m_file;
    }


    public int getFileObjId() {
        return m_fileObjId;
    }

    /**
     * Cache index of entry m_file, or -1 when nothing usable is registered; m_fileIndexes keeps
     * one cache index per entry so that release can unregister all of them.
     */
    private int m_fileIndex = -1;
    private int[] m_fileIndexes;

    private cFileCache m_fileCahce;

    @Override
    public void preprocess(cFileCache fileCache, cStyleSheet styles) {
        // Releasing first keeps registrations balanced when preprocess runs again, for example
        // from reprocess.
        release();

        m_fileCahce = fileCache;

        if (m_file != -1) {
            cFilesInfo filesInfo = m_filesInfo;
            int count = m_filesInfo.count();
            m_fileIndexes = new int[count];
            for (int i = 0; i < count; i++) {
                m_fileIndexes[i] = m_fileCahce.register(filesInfo.getId(i), filesInfo.getVersion(i), filesInfo.getWidth(i), filesInfo.getHeight(i), filesInfo.getFlags(i));
            }
            // With 3 entries and m_file 1 this uses m_fileIndexes[1]; with m_file 5 it is -1 and
            // nothing is drawn, although all three entries stay registered until release.
            m_fileIndex = m_file >= 0 && m_file < count ? m_fileIndexes[m_file] : -1;
        }

    }

    @Override
    public void release() {
        // The field is cleared before the loop, so a second call finds null and unregisters
        // nothing twice.
        int[] fileIndexes = m_fileIndexes;
        m_fileIndexes = null;
        if (fileIndexes != null) {
            m_fileIndex = -1;

            for (int i = fileIndexes.length-1; i >= 0; i--) {
                m_fileCahce.unregister(fileIndexes[i]);
                fileIndexes[i] = -1;
            }
        }
    }

    @Override
    public void render(final IGraphics gr, final int tag, final int x, final int y)
    {
        validateCoords();

        IRenderable renderable = Fn.getRenderable(m_fileCahce, m_fileIndex, null);
        if (renderable != null) {
            // A start time of 0 is the field's initial value and is also set by animStart when the
            // renderable was not yet available, so the first draw that finds a renderable calls
            // useRefered and starts the clock.
            if (m_timeStart == 0L) {
                renderable.useRefered(m_fileObjId);
                m_timeStart = System.currentTimeMillis();
                m_timePrev = m_timeStart;
            } else
            if (m_timeStart == -1L) {
                m_timeStart = System.currentTimeMillis();
                m_timePrev = m_timeStart;
            }
            // Masking clears the sign bit, because the int cast of the millisecond clock can be
            // negative and the time is then used to choose a frame.
            int time = updateAnim(renderable, (int) System.currentTimeMillis()) & 0x7FFFFFFF;
            renderable.render(gr, m_fileObjId, time, x + getCoordX(), y + getCoordY());
        }
    }

    @Override
    public void processAnim()
    {
        IRenderable renderable = Fn.getRenderable(m_fileCahce, m_fileIndex, null);
        // Skipped until render has started the clock, because a start time of 0 or -1 would give a
        // meaningless elapsed time.
        if (renderable != null && m_timeStart != 0L && m_timeStart != -1L) {
            updateAnim(renderable, (int) System.currentTimeMillis());
        }
    }

    /**
     * Maps the clock onto the object's own animation time while an animation runs, and otherwise
     * returns the time it was given, so a sprite that is not animating follows wall-clock time.
     */
    private int updateAnim(IRenderable renderable, int time) {
        int timeMax = renderable.getAnimTime(m_fileObjId);
        if (m_animation) {
            if (m_animTimeMax == 0) {
                m_animTimeMax = timeMax;
            }
            // Turns a length into the last valid time, for example 600 becomes 599, so that a
            // finished animation stays on its final frame.
            if (timeMax > 0) {
                timeMax--;
            }

            // elapsed time since start, the step since the previous call capped at 100 ms
            int elapsed = (int) (time - m_timeStart + (m_timePrev != m_timeStart ? Math.min(100, (int) (time - m_timePrev)) : 0));
            m_timePrev = time;

            // If both the given duration and the object's length are 0, the time is at its end.
            time = m_animTimeMax > 0 ? Math.min(elapsed, m_animTimeMax) * timeMax / m_animTimeMax : timeMax;

            // The first call that reaches the end only marks completion; the next one stops the
            // animation, so the last frame is drawn once more before isAnimating turns false.
            if (time >= timeMax) {
                if (!m_completed) {
                    m_completed = true;
                } else {
                    m_animation = false;
                }
            }
        }
        return time;
    }

    @Override
    public void reprocess()
    {
        cItem item = getItem();
        preprocess(item.getFileCache(), item.getStyle().getStyleSheet());
    }

    @Override
    public void animStart(int timeMax) {

        // When animation is globally off, the sprite counts as completed at once and is never
        // registered for animation updates.
        if (!cAnimConfig._bAnimation) {
            m_animation = false;
            m_completed = true;
        } else {

            // A duration of 0 makes updateAnim adopt the renderable's own animation time on its
            // first run.
            m_animTimeMax = timeMax;

            m_animation = true;
            m_completed = false;

            // 0 means the renderable was not ready, so render will call useRefered later; it
            // becomes -1 below if useRefered could be called now.
            m_timeStart = 0;
            IRenderable renderable = Fn.getRenderable(m_fileCahce, m_fileIndex, null);
            if (renderable != null) {
                renderable.useRefered(m_fileObjId);
                m_timeStart = -1;
            }
            cElem._regAnimation(this);
        }
    }

    /**
     * Duration given to animStart, used to scale elapsed time onto the object's animation time.
     */
    private int m_animTimeMax;

    private boolean  m_animation;
    private long m_timeStart;
    private long m_timePrev;
    private boolean m_completed;

    @Override
    public boolean isAnimating()
    {
        return m_animation;
    }

    @Override
    public boolean isAnimCompleted()
    {
        return m_completed;
    }

    /**
     * One script wrapper is created with the sprite, and the same one is returned on every call.
     */
    private cobjSprite m_vobjThis = new cobjSprite(this);

    @Override
    public IScriptObj getThisElemObj()
    {
        return m_vobjThis;
    }
}
