/*
 * Dismiss listener holding a SettingsActivity whose onDismiss has an empty body, so a dialog
 * closing runs no code here.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsDismissListener2 implements DialogInterface.OnDismissListener {
	final SettingsActivity activity;
	
	public SettingsDismissListener2(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onDismiss(DialogInterface dialog) {}
}
