/*
 * Draws a border out of four corner pieces and four edge pieces. Each piece is stored as an entry
 * index into the layer's own file list, with -1 meaning the piece is absent. Entry indexes are
 * turned into file-cache indexes on render and kept for later renders. Saving appends the eight
 * entry indexes and the file list after the base layer fields, and loading reads them in the same
 * order.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfoEx;
import alroLia.common.utils.cRenderUtils;

public class cBorderLayer extends cLayer {
    // content
    private int m_fileCornerLT;
    /**
     * Each value is an entry index into m_filesInfo, not a file id, and -1 means no piece.
     */
    private int m_fileCornerRT;
    private int m_fileCornerLB;
    private int m_fileCornerRB;
    private int m_fileBorderL;
    private int m_fileBorderR;
    private int m_fileBorderT;
    private int m_fileBorderB;

    // file indices
    private int m_fileIndexCornerLT;
    /**
     * File-cache indexes resolved from those entries; reset sets them to -1, and a value of -1
     * means the lookup is still to be done.
     */
    private int m_fileIndexCornerRT;
    private int m_fileIndexCornerLB;
    private int m_fileIndexCornerRB;
    private int m_fileIndexBorderL;
    private int m_fileIndexBorderR;
    private int m_fileIndexBorderT;
    private int m_fileIndexBorderB;

    // files info
    private final cFilesInfoEx m_filesInfo = new cFilesInfoEx();

    @Override
    public Object getThis() {
        return this;
    }

    @Override
    public ILayer newClassInstance(ILayerFactory factory) {
        return new cBorderLayer();
    }

    @Override
    public int[] getFileIds() {
        // Unlike the base class, which returns null, this returns the ids held in the layer's file
        // list.
        return m_filesInfo.getId();
    }

    @Override
    protected void render(IGraphics g, int x, int y, int width, int height) {
        // The lookups below go through the style sheet's cache, so a style sheet must be set
        // before render.
        cFileCache manager = m_styleSheet.getFileCache();

        // resolve file indexes not yet looked up
        if (m_fileCornerLT != -1 && m_fileIndexCornerLT == -1) {
            // A piece whose lookup gives -1 is looked up again on the next render; each piece is
            // then passed on as its cache index plus the object id from its entry.
            m_fileIndexCornerLT = manager.indexOf(m_filesInfo.getId(m_fileCornerLT));
        }
        if (m_fileCornerRT != -1 && m_fileIndexCornerRT == -1) {
            m_fileIndexCornerRT = manager.indexOf(m_filesInfo.getId(m_fileCornerRT));
        }
        if (m_fileCornerLB != -1 && m_fileIndexCornerLB == -1) {
            m_fileIndexCornerLB = manager.indexOf(m_filesInfo.getId(m_fileCornerLB));
        }
        if (m_fileCornerRB != -1 && m_fileIndexCornerRB == -1) {
            m_fileIndexCornerRB = manager.indexOf(m_filesInfo.getId(m_fileCornerRB));
        }
        if (m_fileBorderL != -1 && m_fileIndexBorderL == -1) {
            m_fileIndexBorderL = manager.indexOf(m_filesInfo.getId(m_fileBorderL));
        }
        if (m_fileBorderR != -1 && m_fileIndexBorderR == -1) {
            m_fileIndexBorderR = manager.indexOf(m_filesInfo.getId(m_fileBorderR));
        }
        if (m_fileBorderT != -1 && m_fileIndexBorderT == -1) {
            m_fileIndexBorderT = manager.indexOf(m_filesInfo.getId(m_fileBorderT));
        }
        if (m_fileBorderB != -1 && m_fileIndexBorderB == -1) {
            m_fileIndexBorderB = manager.indexOf(m_filesInfo.getId(m_fileBorderB));
        }

        // render border
        cRenderUtils.renderBorderEx(
                g, x, y, width, height, manager,
                -1, -1,
                m_fileIndexCornerLT, m_filesInfo.getObjId(m_fileCornerLT),
                m_fileIndexBorderT, m_filesInfo.getObjId(m_fileBorderT),
                m_fileIndexCornerRT, m_filesInfo.getObjId(m_fileCornerRT),
                m_fileIndexBorderL, m_filesInfo.getObjId(m_fileBorderL),
                m_fileIndexBorderR, m_filesInfo.getObjId(m_fileBorderR),
                m_fileIndexCornerLB, m_filesInfo.getObjId(m_fileCornerLB),
                m_fileIndexBorderB, m_filesInfo.getObjId(m_fileBorderB),
                m_fileIndexCornerRB, m_filesInfo.getObjId(m_fileCornerRB),
                false
        );
    }

    /**
     * Sets both groups to -1 so that no piece is drawn and nothing counts as resolved.
     */
    public void reset() {
        // file ids
        m_fileCornerLT = -1;
        m_fileCornerRT = -1;
        m_fileCornerLB = -1;
        m_fileCornerRB = -1;
        m_fileBorderL = -1;
        m_fileBorderR = -1;
        m_fileBorderT = -1;
        m_fileBorderB = -1;

        // file idxs
        m_fileIndexCornerLT = -1;
        m_fileIndexCornerRT = -1;
        m_fileIndexCornerLB = -1;
        m_fileIndexCornerRB = -1;
        m_fileIndexBorderL = -1;
        m_fileIndexBorderR = -1;
        m_fileIndexBorderT = -1;
        m_fileIndexBorderB = -1;
    }

    @Override
    public void load(DataInputStream dis) throws IOException {
        // Clears cached indexes first so that they are resolved again against the newly loaded
        // file list.
        reset();

        super.load(dis);
        m_fileCornerLT = dis.readShort();
        m_fileCornerRT = dis.readShort();
        m_fileCornerLB = dis.readShort();
        m_fileCornerRB = dis.readShort();
        m_fileBorderL = dis.readShort();
        m_fileBorderR = dis.readShort();
        m_fileBorderT = dis.readShort();
        m_fileBorderB = dis.readShort();
        // The file list must come last, which matches save.
        m_filesInfo.load(dis);
    }

    @Override
    public void save(DataOutputStream dos) throws IOException {
        // writeShort keeps the low 16 bits, and readShort brings -1 back as -1.
        super.save(dos);
        dos.writeShort(m_fileCornerLT);
        dos.writeShort(m_fileCornerRT);
        dos.writeShort(m_fileCornerLB);
        dos.writeShort(m_fileCornerRB);
        dos.writeShort(m_fileBorderL);
        dos.writeShort(m_fileBorderR);
        dos.writeShort(m_fileBorderT);
        dos.writeShort(m_fileBorderB);
        m_filesInfo.save(dos);
    }

    ///////////////////////////////////////////
    public cFilesInfoEx getFilesInfo() {
        // Returns the same list that the piece fields index into.
        return m_filesInfo;
    }

    ///////////////////////////////////////////
    public void setFileCornerLT(int m_fileCornerLT) {
        this.m_fileCornerLT = m_fileCornerLT;
    }

    public void setFileCornerRT(int m_fileCornerRT) {
        this.m_fileCornerRT = m_fileCornerRT;
    }

    public void setFileCornerLB(int m_fileCornerLB) {
        this.m_fileCornerLB = m_fileCornerLB;
    }

    public void setFileCornerRB(int m_fileCornerRB) {
        this.m_fileCornerRB = m_fileCornerRB;
    }

    public void setFileBorderL(int m_fileBorderL) {
        this.m_fileBorderL = m_fileBorderL;
    }

    public void setFileBorderR(int m_fileBorderR) {
        this.m_fileBorderR = m_fileBorderR;
    }

    public void setFileBorderT(int m_fileBorderT) {
        this.m_fileBorderT = m_fileBorderT;
    }

    public void setFileBorderB(int m_fileBorderB) {
        this.m_fileBorderB = m_fileBorderB;
    }
}
