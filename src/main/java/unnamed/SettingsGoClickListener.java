/*
 * On any click calls goNext on the stored SettingsActivity; the clicked view is not consulted.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsGoClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsGoClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		activity.goNext();
	}
}
