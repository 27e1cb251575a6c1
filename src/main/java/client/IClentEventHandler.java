/*
 * Callbacks the platform delivers to the client: lifecycle changes, per-tick foreground and
 * background updates, size changes, rendering into an IGraphics, pointer and key input, and a
 * query whether the FSP test has finished.
 */
package client;

public interface IClentEventHandler
{    
    // 'Updates' methods
    public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onUpdate();
    public void onUpdateBackground();    
    public void onSizeChanged(int w, int h);
    
    // 'Paint' methods
    public void onRender(IGraphics graphics);
    
    // 'Input' methods
    public void onPointerPressed(int x, int y, int tag);
    public void onPointerDraged(int x, int y, int tag);
    public void onPointerReleased(int x, int y, int tag);
    
    public void onKeyPressed(int keyCode, char ch);
    public void onKeyReleased(int keyCode, char ch);

    //
    // FSP test completed
    //
    boolean isFspTestCompleted();
}
