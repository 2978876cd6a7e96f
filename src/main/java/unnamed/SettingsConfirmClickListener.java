/*
 * On click calls SettingsActivity.removeAvatar only while the activity is not finishing. It then
 * dismisses the stored dialog in either case.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsConfirmClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	final MessageDialog dialog;
	
	public SettingsConfirmClickListener(SettingsActivity activity, MessageDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }

	public void onClick(View v) {
    	if (!activity.isFinishing()) {
    		SettingsActivity.removeAvatar(activity);
		}
		
    	dialog.dismiss();
    }
}
