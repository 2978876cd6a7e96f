/*
 * On any click enters edit mode by calling setEditMode(true) on the stored SettingsActivity,
 * whatever view was clicked.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsEnableClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsEnableClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		activity.setEditMode(true);
	}
}
