/*
 * On any click leaves edit mode by calling setEditMode(false) on the stored SettingsActivity,
 * ignoring which view was clicked.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsDisableClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsDisableClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		activity.setEditMode(false);
	}
}
