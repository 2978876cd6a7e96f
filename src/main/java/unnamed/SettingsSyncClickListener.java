/*
 * On any click calls startSync(true) on the stored SettingsActivity; the clicked view is not
 * consulted.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsSyncClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsSyncClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		activity.startSync(true);
	}
}
