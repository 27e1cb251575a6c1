/*
 * Objects that save themselves to a data stream and load back by format version.
 */
package alroLia.common.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IPersistant {
    void load(DataInputStream in, int version) throws Throwable;

    void save(DataOutputStream out) throws Throwable;

}
