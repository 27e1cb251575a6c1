/*
 * Stores localized strings as one Hashtable per language, each mapping a resource id to its text,
 * with a default language as the lookup fallback. putText creates packs on demand and treats null
 * text as removal. getText walks from the requested language to the default. save writes the whole
 * table, and load rebuilds it through putText.
 */
package alroLia.common.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import alroLia.common.utils.U;

public class cTexts implements IPersistant {

    private String m_defaultLang;
    private Hashtable m_langPacks;

    public cTexts() {
        m_langPacks = new Hashtable();
    }


    public String getDefaultLang() {
        return m_defaultLang;
    }

    public void setDefaultLang(String v) {
        m_defaultLang = v;
    }


    private Hashtable peekLangPack(String lang) {
        return (Hashtable) m_langPacks.get(lang);
    }


    /**
     * Returns null for a null language; otherwise returns the existing pack, or a newly created
     * and stored empty one.
     */
    private Hashtable getLangPack(String lang) {
        Hashtable x;
        if (lang == null) {
            x = null;
        } else {
            x = peekLangPack(lang);
            if (x == null) {
                m_langPacks.put(lang, x = new Hashtable());
            }
        }
        return x;
    }


    public void putText(String lang, String resourceId, String text) {
        if (resourceId != null && lang != null) {
            // A null text deletes the id without creating a pack, and the pack stays in the table
            // even when it becomes empty.
            if (text == null) {
                Hashtable langPack = peekLangPack(lang);
                if (langPack != null) {
                    langPack.remove(resourceId);
                }
            } else {
                getLangPack(lang).put(resourceId, text);
            }
        }
    }

    public String getText(String lang, String resourceId) {
        String text = null;
        if (lang == null) {
            lang = m_defaultLang;
        }
        if (lang != null) {
            Hashtable langPack = peekLangPack(lang);
            // An unknown language uses the default pack; for example, getText("fr","ok") with only
            // "en" stored and set as default reads from "en".
            if (langPack == null && m_defaultLang != null) {
                langPack = peekLangPack(m_defaultLang);
            }
            if (langPack != null) {
                text = (String) langPack.get(resourceId);
                // An identity comparison is enough to stop the recursion, because the recursive
                // call passes the m_defaultLang reference itself; a missing id in the default pack
                // ends with null.
                if (text == null && lang != m_defaultLang) {
                    text = getText(m_defaultLang, resourceId);
                }
            }
        }
        return text;
    }

    public boolean isEmpty() {
        return m_langPacks.size() == 0;
    }

    @Override
    public void save(DataOutputStream s) throws Throwable {
        U.writeNullOrUTF(s, m_defaultLang);
        int langPacksCount = m_langPacks.size();
        // Counts are written as shorts and read back unsigned, so each must stay below 65536.
        s.writeShort(langPacksCount);
        if (langPacksCount > 0) {
            Enumeration es = m_langPacks.keys();
            while (es.hasMoreElements()) {
                String langName = (String) es.nextElement();
                s.writeUTF(langName);
                Hashtable langPack = peekLangPack(langName);
                int textPairsCount = langPack.size();
                s.writeShort(textPairsCount);
                Enumeration est = langPack.keys();
                while (est.hasMoreElements()) {
                    String textId = (String) est.nextElement();
                    String textText = (String) langPack.get(textId);
                    s.writeUTF(textId);
                    s.writeUTF(textText);
                }
            }
        }
    }

    @Override
    public void load(DataInputStream s, int version) throws Throwable {
        m_defaultLang = null;
        m_langPacks.clear();
        m_defaultLang = U.readNullOrUTF(s);
        int langPacksCount = s.readUnsignedShort();
        // Loading replaces all content. A pack saved with zero pairs is not recreated, since packs
        // only appear once a text is put.
        while (langPacksCount-- > 0) {
            String langName = s.readUTF();
            int textPairsCount = s.readUnsignedShort();
            while (textPairsCount-- > 0) {
                String textId = s.readUTF();
                String textText = s.readUTF();
                putText(langName, textId, textText);
            }
        }
    }

}
