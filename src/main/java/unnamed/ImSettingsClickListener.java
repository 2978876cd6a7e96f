/*
 * Click handler that opens IMSettingsActivity for the chat, but only when the current buddy and
 * its contact are both set. It first closes the attachment views and keyboard, then starts the
 * screen with request code 18 so the result comes back to the activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class ImSettingsClickListener implements View.OnClickListener {

    private final IMActivity activity;

    public ImSettingsClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (IMActivity.getCurrentBuddy(activity) != null
                && IMActivity.getCurrentBuddy(activity).getContact() != null) {
            activity.dismissAttachmentPopup();
            activity.hideAttachmentGrid();
            activity.hideSoftKeyboard();
            Intent intent = new Intent(activity, IMSettingsActivity.class);
            // isGroupChat is always sent as false here, whatever the activity's own chat mode.
            intent.putExtra("isGroupChat", false);
            intent.putExtra("contactId", activity.getContactId());
            activity.startActivityForResult(intent, 18);
        }
    }

}
