/*
 * Estimates the soft keyboard height on every global layout of the popup's anchor view, then
 * updates the owning EmoticonPopup's size, visibility flags and listener.
 */
package unnamed;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final EmoticonPopup self;

    KeyboardHeightListener(final EmoticonPopup inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onGlobalLayout() {

        Rect r = new Rect();
        self.anchorView.getWindowVisibleDisplayFrame(r);

        // The root view's height minus the visible frame. For example, a root of 1920 with a frame
        // from 75 to 1100 gives 1920 - 1025 = 895.
        int availablePopupHeight = self.anchorView.getRootView().getHeight() - (r.bottom - r.top); //only area available for popup

        //exclude the status bar height
        int status_bar_id = self.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, and then no subtraction is made.
        // Continuing the example, a 75 px status bar leaves 820.
        if (status_bar_id > 0) {
            availablePopupHeight -= self.context.getResources().getDimensionPixelSize(status_bar_id);
        }

        // Values of 100 or less count as no keyboard.
        if (availablePopupHeight > 100) { //keyboard height
            self.keyboardHeight = availablePopupHeight;
            self.setSize(ViewGroup.LayoutParams.MATCH_PARENT, self.keyboardHeight);
            // onHeightChanged fires only on the switch from hidden to visible. Later height
            // changes resize the popup without notifying.
            if (!self.keyboardVisible && self.listener != null) {
                self.listener.onHeightChanged(self.keyboardHeight);
            }
            self.keyboardVisible = true;
            // A pending show is used once, then cleared.
            if (self.showPending) {
                self.showPopup();
                self.showPending = false;
            }
        } else { //keyboard not visible
            self.keyboardVisible = false;
            // onHide fires on every layout pass without a keyboard, not only on the change from
            // visible.
            if (self.listener != null) {
                self.listener.onHide();
            }
        }
    }
}
