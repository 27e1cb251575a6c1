/*
 * Callback for text input: a value with an accept flag, or a menu request.
 */
package alroLia.common.utils;

public interface IInputValue {
    public void onInput(String vaue, boolean accepted);

    public void onInputMenu();
}
