/*
 * Click handler that closes the attachment popup and hides the attachment grid of the IMActivity;
 * it starts no refresh of its own.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImRefreshClickListener implements View.OnClickListener {
    
    final IMActivity activity;

    public ImRefreshClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.dismissAttachmentPopup();
        activity.hideAttachmentGrid();
    }
    
}
