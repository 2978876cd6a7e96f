/*
 * On every click, whatever view was clicked, calls SettingsActivity.openAccount with the stored
 * activity.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsAccountClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsAccountClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
	    SettingsActivity.openAccount(activity);
	}
}
