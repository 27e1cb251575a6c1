/*
 * Splits a string into a file-info prefix, parsed by cFilesInfoEx.create, and the plain text after
 * it. The left, right, mid and trim helpers measure only the plain text but put the prefix back on
 * each result. getFilesString rebuilds that prefix, while m_text0 keeps the whole input for when
 * no cut is needed.
 */
package alroLia.common.objs;

import java.io.IOException;

import alroLia.common.utils.cFilesInfoEx;

public class cRichText {
    String m_text0;
    String m_text;

    cFilesInfoEx m_files;

    public cRichText(String text) {
        m_text0 = text;
        try {
            m_files = cFilesInfoEx.create(text);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                m_files = cFilesInfoEx.create(text);
            } catch (IOException ee) {
            }
        }
        // The prefix width comes from the parsed file count. With 2 files it is (2*15+1)/2+4 = 19
        // characters, and with 0 files it is 4; when both parse attempts fail, the whole string
        // counts as text.
        m_text = m_files != null ? text.substring((m_files.count() * (5 + 5 + 5) + 1) / 2 + 4)
                : text;
    }

    public cFilesInfoEx getFiles() {
        return m_files;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String value) {
        m_text = value;
    }

    public String getFilesString() {
        return m_files == null || m_files.count() == 0 ? "" : m_files.toMetaString();
    }

    public String str_left(int len) {
        // When the text already fits, the untouched input is returned rather than a rebuilt prefix
        // plus text.
        return m_text.length() <= len ? m_text0 : getFilesString() + m_text.substring(0, len);
    }

    public String str_right(int len) {
        return m_text.length() <= len ? m_text0 : (getFilesString() + m_text.substring(m_text.length() - len));
    }

    public int str_length() {
        return m_text.length();
    }

    public String str_mid(int pos, int len) {
        return
                pos >= m_text.length()
                        ? ""
                        : (
                        pos + len >= m_text.length()
                                ? getFilesString() + m_text.substring(pos)
                                : getFilesString() + m_text.substring(pos, pos + len)
                );
    }

    public String str_trim() {
        return getFilesString() + m_text.trim();
    }
}
