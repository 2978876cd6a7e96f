/*
 * Focus handler for the chat screen. Gaining focus closes the attachment popup and grid. Losing
 * focus changes nothing, including the early return taken when the record button now holds focus.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImFocusChangeListener implements View.OnFocusChangeListener {

    private final IMActivity activity;

    public ImFocusChangeListener(IMActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            if(activity.getWindow().getCurrentFocus() != null 
                    && activity.getWindow().getCurrentFocus().getId()==activity.recordButton.getId()) {
                return;
            }
        } else {
            activity.dismissAttachmentPopup();
            activity.hideAttachmentGrid();
        }
    }
    
}
