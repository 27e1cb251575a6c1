/*
 * Declares an empty class with no fields or methods.
 */
package alroLia.common.utils;

public class cCmExport {
}
