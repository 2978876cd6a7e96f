package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsSignOutClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	final MessageDialog dialog;

	public SettingsSignOutClickListener(SettingsActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * The sign-out is skipped while the activity finishes, but the dialog is dismissed either way.
	 */
	public void onClick(View v) {
		dialog.dismiss();
		if (!activity.isFinishing()) {
			SettingsActivity.signOut(activity);
		}
	}
}
