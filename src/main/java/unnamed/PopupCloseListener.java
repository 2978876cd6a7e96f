/*
 * Close-button handler for EmoticonPopup. It only notifies the select listener's onDismiss and
 * leaves dismissing the popup to that listener.
 */
package unnamed;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
    final EmoticonPopup self;

    PopupCloseListener(final EmoticonPopup inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onClick(View v) {
        if (self.emoticonListener != null) {
            self.emoticonListener.onDismiss();
        }
    }
}
