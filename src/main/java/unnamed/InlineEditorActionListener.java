/*
 * Editor action listener that commits the item's edit when the keyboard sends the done action or
 * an Enter key-down, and consumes that event. Other actions return false, so the text view handles
 * them itself.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;

public class InlineEditorActionListener implements TextView.OnEditorActionListener
{
    final InlineEditableSettingItem item;
    
    public InlineEditorActionListener(final InlineEditableSettingItem item) {
        this.item = item;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
        // IME "done" action or Enter key pressed
        if (n == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            this.item.commitEdit(true);
            return true;
        }
        return false;
    }
}
