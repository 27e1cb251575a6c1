/*
 * Plain holder of track settings: file indices for the normal and pressed states, a position with
 * its minimum, maximum and step, and the id, format and separator of a value item, plus a cached
 * reference to that item. No setter validates anything, so the position is not clamped to its
 * bounds.
 */
package alroLia.common.objs;

public class cTrackData {
    private int m_trackFileIndex;
    private int m_trackPressedFileIndex;
    private long m_trackPosition;
    private long m_trackPositionMin;
    private long m_trackPositionMax;
    private String m_trackValueId;
    private String m_trackValueFmt;
    private cItem m_trackValue;
    private long m_trackStep;
    private char m_trackValueSep;

    public int getTrackFileIndex() {
        return m_trackFileIndex;
    }

    public void setTrackFileIndex(int v) {
        m_trackFileIndex = v;
    }

    public int getTrackPressedFileIndex() {
        return m_trackPressedFileIndex;
    }

    public void setTrackPressedFileIndex(int v) {
        m_trackPressedFileIndex = v;
    }

    public long getTrackPosition() {
        return m_trackPosition;
    }

    public void setTrackPosition(long v) {
        m_trackPosition = v;
    }

    public long getTrackPositionMin() {
        return m_trackPositionMin;
    }

    public void setTrackPositionMin(long v) {
        m_trackPositionMin = v;
    }

    public long getTrackPositionMax() {
        return m_trackPositionMax;
    }

    public void setTrackPositionMax(long v) {
        m_trackPositionMax = v;
    }

    public String getTrackValueId() {
        return m_trackValueId;
    }

    public void setTrackValueId(String v) {
        m_trackValueId = v;
        // Changing the id drops the cached item, which stays null until setTrackValue is called
        // again.
        m_trackValue = null;
    }

    public cItem getTrackValue() {
        return m_trackValue;
    }

    public void setTrackValue(cItem v) {
        m_trackValue = v;
    }

    public String getTrackValueFmt() {
        return m_trackValueFmt;
    }

    public void setTrackValueFmt(String v) {
        m_trackValueFmt = v;
    }

    public long getTrackStep() {
        return m_trackStep;
    }

    public void setTrackStep(long v) {
        m_trackStep = v;
    }

    public char getTrackValueSep() {
        return m_trackValueSep;
    }

    public void setTrackValueSep(char v) {
        m_trackValueSep = v;
    }


    public cTrackData() {
        // Both file indices start at -1 and the step at 1; the other fields keep the Java defaults
        // of 0, null and the zero char.
        m_trackFileIndex = -1;
        m_trackPressedFileIndex = -1;
        m_trackStep = 1;
    }

}
