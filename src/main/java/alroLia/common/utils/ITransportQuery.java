/*
 * Lets an object hand out the ITransport it uses.
 */
package alroLia.common.utils;

public interface ITransportQuery {
    public ITransport getTransport();
}
