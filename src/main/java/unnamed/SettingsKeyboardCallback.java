/*
 * When KeyboardCallback reports an outside tap, leaves edit mode on the stored SettingsActivity by
 * calling setEditMode(false).
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsKeyboardCallback implements KeyboardCallback {
	final SettingsActivity activity;
	
	public SettingsKeyboardCallback(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onOutsideTap() {
		activity.setEditMode(false);
	}
}
