/*
 * Image with size, a drawing surface, pixel data, raw handles and explicit release.
 */
package client;

public interface IImage {
    
    int getWidth();
    int getHeight();
    IGraphics getGraphics();
    
    //
    //    Support
    //
    void free();
    Object getImage();    
    int[] getARGB();
    Object getThis();
}
