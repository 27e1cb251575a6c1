/*
 * Declares an empty class with no fields, constructors or methods.
 */
package alroLia.common.objs;

public class cAppPool
{
}
