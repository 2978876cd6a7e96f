/*
 * Handles a choice in the background-image options list. The dialog is closed first, then the
 * tapped label picks camera capture, the gallery picker, or removal of the stored background
 * preference for this contact.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class SettingsOptionClickListener implements AdapterView.OnItemClickListener {
    final IMSettingsActivity activity;
    final MessageDialog dialog;
    final String[] options;

    public SettingsOptionClickListener(IMSettingsActivity activity, MessageDialog dialog, String[] options) {
        this.activity = activity;
        this.dialog = dialog;
        this.options = options;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        this.dialog.dismiss();

        // position indexes options directly, so the list shown must be built from this array in
        // the same order.
        final String option = options[position];

        // Options are matched by their localized label, ignoring case; a label matching none of
        // the three does nothing beyond closing the dialog.
        if (option.equalsIgnoreCase(activity.getString(R.string.capture_from_camera))) {
            IMSettingsActivity.startCamera(activity);
        } else if (option.equalsIgnoreCase(activity.getString(R.string.select_from_gallery))) {
            IMSettingsActivity.startImagePicker(activity);
        } else if (option.equalsIgnoreCase(activity.getString(R.string.remove_background_image))) {
            ImTaskManager.removeBackgroundImagePref(IMSettingsActivity.getContactId(activity));
            Toast.makeText(activity, activity.getResources().getString(R.string.pr_msg_chat_processed), Toast.LENGTH_SHORT).show();
        }

    }
}
