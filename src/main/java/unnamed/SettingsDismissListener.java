/*
 * Dismiss listener tied to a SettingsActivity whose onDismiss takes no action, so closing the
 * dialog triggers nothing here.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsDismissListener implements DialogInterface.OnDismissListener {
	final SettingsActivity activity;
	
	public SettingsDismissListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onDismiss(DialogInterface dialog) {
	}
}
