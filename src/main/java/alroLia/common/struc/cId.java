/*
 * Wraps an int id and bases both equality and ordering on that id alone.
 */
package alroLia.common.struc;

public class cId {
    public cId(int id) {
        m_id = id;
    }

    public final int getId() {
        return m_id;
    }

    public void _setId(int id) {
        m_id = id;
    }

    int m_id;

    public boolean equals(Object other) {
        boolean e = false;
        if (other instanceof cId) {
            e = ((cId) other).m_id == m_id;
        }
        return e;
    }

    /**
     * Returns the id difference against another cId, and Integer.MAX_VALUE for anything else.
     */
    public int compareTo(Object other) {
        int e = Integer.MAX_VALUE;
        if (other instanceof cId) {
            e = m_id - ((cId) other).m_id;
        }
        return e;
    }
}
