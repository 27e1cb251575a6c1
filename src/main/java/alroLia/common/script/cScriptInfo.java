package alroLia.common.script;

import alroLia.common.utils.U;

/**
 * class routine info
 *
 */

public class cScriptInfo {
    /**
     * Type codes double as indexes into TYPES, so a new code needs its name at the same position
     * there.
     */
    public static byte TYPE_INT = 0;
    public static byte TYPE_LONG = 1;
    public static byte TYPE_STRING = 2;
    public static byte TYPE_OBJ = 3;
    public static byte TYPE_VARIANT = 4;

    /**
     * Display names matched to TYPE_INT..TYPE_VARIANT by index; TYPE_VARIANT shows as "any".
     */
    public static String TYPES[] = new String[] { "int", "long", "string", "obj", "any" };

    /**
     * name
     */
    String m_name;
    String m_description;

    /**
     * args types ( TYPE_INT, TYPE_STRING,... )
     */
    byte[] m_argTypes;
    String[] m_argNames;// Names
    int m_argCount;// count of args

    public cScriptInfo(String name) {
        m_name = name;
        m_description = "";
    }

    public cScriptInfo(String name, String description) {
        m_name = name;
        m_description = description;
    }

    /**
     * @return name
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * set description
     *
     * @param description
     */
    public void setDescription(String description) {
        m_description = description;
    }

    /**
     * @return args count
     */
    public int argCount() {
        return m_argCount;
    }

    /**
     * @return argMumber or -1
     */
    public int argIndex(String argName) {
        for (int i = 0; i < m_argCount; i++) {
            if (m_argNames[i].equals(argName)) return i;
        }
        return -1;
    }

    /**
     * @return argMumber name
     */
    public String argName(int argNumber) {
        // No range check: an index of argCount() or more fails inside the array.
        return m_argNames[argNumber];
    }

    /**
     * @return argMumber type
     */
    public String argType(int argNumber) {
        return TYPES[m_argTypes[argNumber]];
    }

    /**
     * @return argMumber type is INT
     */
    public boolean isArgInt(int argNumber) {
        return m_argTypes[argNumber] == TYPE_INT;
    }

    /**
     * @return argMumber type is LONG
     */
    public boolean isArgLong(int argNumber) {
        return m_argTypes[argNumber] == TYPE_LONG;
    }

    /**
     * @return argMumber type is String
     */
    public boolean isArgString(int argNumber) {
        return m_argTypes[argNumber] == TYPE_STRING;
    }

    /**
     * @return argMumber type is OBJ
     */
    public boolean isArgObj(int argNumber) {
        return m_argTypes[argNumber] == TYPE_OBJ;
    }

    /**
     * @return argMumber type is VARIANT
     */
    public boolean isArgVariant(int argNumber) {
        return m_argTypes[argNumber] == TYPE_VARIANT;
    }

    /**
     * make object argument
     * 
     * @param name
     */
    public void addArgObj(String name) {
        addArg(name, TYPE_OBJ);
    }

    /**
     * make integer argument
     *
     * @param name
     */
    public void addArgInt(String name) {
        addArg(name, TYPE_INT);
    }

    /**
     * make argument with type long
     * 
     * @param name
     */
    public void addArgLong(String name) {
        addArg(name, TYPE_LONG);
    }

    /**
     * make argument with type string
     * 
     * @param name
     */

    public void addArgString(String name) {
        addArg(name, TYPE_STRING);
    }

    /**
     * make argument with type variant
     *
     * @param name
     */
    public void addArgVariant(String name) {
        addArg(name, TYPE_VARIANT);
    }

    /**
     * make argument with the given type
     * 
     * @param name
     * @param type
     */
    private void addArg(String name, int type) {
        // Both arrays grow together (by 10, going by the last argument) so names and types stay
        // matched by index; the count rises only after both are stored.
        m_argNames = U.ar_add(name, m_argNames, m_argCount, 10);
        m_argTypes = U.ar_add(type, m_argTypes, m_argCount, 10);
        m_argCount++;
    }
}
