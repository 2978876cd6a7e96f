/*
 * Callbacks from EmoticonPopup: the chosen emoticon's text, and a press on the close button.
 */
package unnamed;

public interface EmoticonSelectListener {
    void onEmoticonSelected(String emoticon);

    void onDismiss();
}
