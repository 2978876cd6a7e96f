/*
 * On any click asks the stored SettingsActivity to show its avatar options through
 * showAvatarOptions, ignoring the clicked view.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsLoadClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsLoadClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		activity.showAvatarOptions();
	}
}
