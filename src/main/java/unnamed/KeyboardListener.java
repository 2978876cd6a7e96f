/*
 * Told the keyboard height when the keyboard appears, and told when it hides, by
 * KeyboardHeightListener.
 */
package unnamed;

public interface KeyboardListener {
    void onHeightChanged(int height);

    void onHide();
}
