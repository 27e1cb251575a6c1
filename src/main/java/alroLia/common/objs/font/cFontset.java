/*
 * Describes one fontset. For each fontset font of its pool it names a used file (m_fontFiles, an
 * index into m_usedFiles, or -1 for none), and it lists every file it needs with id, version and
 * size. register adds those files to the style sheet's file cache and keeps the cache indexes.
 * prepare then counts what is still missing and builds cFont objects from loaded font files, and
 * unregister releases the cache entries. Calls go register, then prepare repeatedly until it
 * returns 0, then unregister. load and save persist only the id, default font, font file table and
 * used-file list.
 */
package alroLia.common.objs.font;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.utils.Fn;
import alroLia.common.utils.U;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFileCacheItem;
import alroLia.common.utils.cFilesInfoPacked;

public class cFontset {
    private String m_id;

    /**
     * Indexed by fontset font index; each value is a position in m_usedFiles, with -1 meaning no
     * file.
     */
    private short[] m_fontFiles;

    private int m_fontDefault;

    private cFilesInfoPacked m_usedFiles;

    private cFont[] m_fonts;

    /**
     * Cache index for each used file, -1 until registered; prepare reads files and fonts through
     * it.
     */
    private int[] m_fileIndexes;

    private boolean m_prepared;

    private cFontPool m_fontPool;

    public cFontset(cFontPool fontPool) {
        this.m_usedFiles = new cFilesInfoPacked();
        this.m_fontPool = fontPool;
    }

    public cFontPool getFontPool() {
        return m_fontPool;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        this.m_id = id;
    }

    public int getFontCount() {
        return m_fontPool.fontsetFontCount();
    }

    public int getFontDefault() {
        return m_fontDefault;
    }

    public void setFontDefault(int fontDefault) {
        this.m_fontDefault = fontDefault;
    }

    public short[] getFontFiles() {
        return m_fontFiles;
    }

    public void resize() {
        // Uses the pool's current fontset font count, so it must run again after more fonts are
        // registered there. It passes -1, the value prepare treats as no file.
        m_fontFiles = U.ar_resize(m_fontFiles, getFontCount(), -1);
    }

    public void setFontFile(int fontIndex, int fontFileId) {
        m_fontFiles[fontIndex] = (short) fontFileId;
    }

    public cFilesInfoPacked getUsedFiles() {
        return m_usedFiles;
    }

    public void reset() {
        m_id = null;
        m_fontDefault = 0;
        m_fontFiles = null;
        m_usedFiles.reset();
    }

    // operations
    public void load(DataInputStream dis) throws IOException {
        // Clears only the persisted fields; cache registrations, built fonts and the prepared flag
        // are left as they are.
        reset();
        m_id = dis.readUTF();
        m_fontDefault = dis.readUnsignedShort();
        m_fontFiles = U.readShortArrayW(dis);
        m_usedFiles.load(dis);
    }

    public void save(DataOutputStream dos) throws IOException {
        dos.writeUTF(m_id);
        dos.writeShort(m_fontDefault);
        U.writeShortArrayW(dos, m_fontFiles);
        m_usedFiles.save(dos);
    }

    // fonts
    public cFont[] getFonts() {
        return m_fonts;
    }

    /**
     * Registering again first releases the previous cache entries, and the fresh m_fonts array
     * drops previously built fonts.
     */
    public void register() {
        // release.
        unregister();
        final int fontCount = getFontCount();
        final cFileCache fileCache
                = m_fontPool.getStyleSheet().getFileCache();
        // register.
        m_fonts = new cFont[fontCount];
        final int regCount = m_usedFiles.count();
        // make sure it is initialized.
        m_fileIndexes = new int[regCount];
        for (int i = 0; i < regCount; ++i) {
            m_fileIndexes[i] = -1;
        }
        if (fileCache != null) {
            // register image files.
            int k = 0;
            // Reads m_fontFiles[0], so a cache must not be paired with an empty font table.
            // lastIdx is the used-file index of the next font file expected in the walk.
            int lastIdx = m_fontFiles[k];
            // Walks the used files in order, flagging those reached through m_fontFiles one way
            // and the rest the other. E.g. m_fontFiles {0, 2} with three used files: 0 is a font
            // file and lastIdx moves to 2, 1 is not, and 2 is; no later font leaves nextIdx at -1.
            for (int i = 0; i < regCount; ++i) {
                int fileId = m_usedFiles.getFileId(i);
                int fileVer = m_usedFiles.getFileVersion(i);
                int fileW = m_usedFiles.getFileWidth(i);
                int fileH = m_usedFiles.getFileHeight(i);
                short nextIdx;
                int reg;
                if (lastIdx == i) {
                    // cache flags for a file referenced directly by a font
                    reg = 99;
                    // get next char.
                    nextIdx = -1;
                    // Only a later font with a higher file index becomes the next expected one, so
                    // font files are recognised only while their indexes increase along
                    // m_fontFiles.
                    for (int j = k + 1; j < fontCount; ++j) {
                        nextIdx = m_fontFiles[j];
                        if (nextIdx > lastIdx) {
                            // found.
                            k = j;
                            break;
                        }
                    }
                } else {
                    // cache flags for any other used file
                    reg = 163;
                    nextIdx = (short) lastIdx;
                }
                m_fileIndexes[i] = fileCache.register(fileId, fileVer, fileW, fileH,
                        reg);
                lastIdx = nextIdx;
            }
        }
    }

    public void unregister() {
        // Forces the next prepare to count again.
        m_prepared = false;
        cFileCache fileCache = m_fontPool.getStyleSheet().getFileCache();
        if (fileCache != null) {
            // unregister.
            if (m_fileIndexes != null) {
                for (int i = 0; i < m_fileIndexes.length; ++i) {
                    fileCache.unregister(m_fileIndexes[i]);
                }
            }
            m_fileIndexes = null;
        }
    }

    /**
     * Returns how many items are still outstanding: used files whose bytes are not yet available,
     * plus fonts not built or not ready. Fonts with no file count as ready. E.g. three files with
     * one missing and two fonts with one not ready return 2. register must run first, since this
     * reads m_fonts and m_fileIndexes.
     */
    public int prepare() {
        // Once everything was ready, later calls return 0 without checking until unregister clears
        // the flag.
        if (m_prepared) {
            return 0;
        }
        int leftCount = -1;
        final cFileCache fileCache
                = m_fontPool.getStyleSheet().getFileCache();
        // containers count.
        int contCount = getFontCount();
        leftCount = m_usedFiles.count();
        // prepare preload files.
        for (int i = leftCount - 1; i >= 0; --i) {
            final byte[] data = Fn.getFileBytes(fileCache,
                    m_fileIndexes[i]);
            if (data != null) {
                --leftCount;
            }
        }
        // prepare containers.
        for (int i = contCount - 1; i >= 0; --i) {
            // A built font is kept, so each font is created once per register; a null entry
            // retries creation on every call.
            if (m_fonts[i] == null) {
                // prepare containers.
                short fileIdx = m_fontFiles[i];
                if (fileIdx != -1) {
                    m_fonts[i] = prepareFont(fileCache,
                            m_fileIndexes[fileIdx]);
                } else {
                    m_fonts[i] = null;
                }
            }
            // check prepared.
            if (m_fontFiles[i] == -1
                    || (m_fonts[i] != null && m_fonts[i].prepare())) {
                --contCount;
            }
        }
        leftCount = contCount + leftCount;
        if (leftCount == 0) {
            m_prepared = true;
        }
        return leftCount;
    }

    // utils
    public static cFont prepareFont(cFileCache fileCache, final int fileIdx) {
        cFont font = null;
        if (fileIdx != -1) {
            fileCache.useItem(fileIdx);
            final cFileCacheItem item = fileCache.get(fileIdx);
            if (item != null) {
                if (item.object != null) {
                    font = (cFont) item.object;
                } else {
                    final byte[] data = item.bytes;
                    if (data != null) {
                        // create it.
                        try {
                            font = new cRasterFont(fileCache, data,
                                    item.getId(), item.isCached());
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (font != null) {
                        // registered.
                        item.object = font;
                    }
                }
            }
        }
        return font;
    }
}
