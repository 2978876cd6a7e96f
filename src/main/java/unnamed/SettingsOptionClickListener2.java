/*
 * Handles a choice from the avatar options list. It dismisses the dialog and matches
 * items[position] case-insensitively: fF reopens the image source dialog, bC cancels the dialog
 * and asks for removal confirmation, and other items do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsOptionClickListener2 implements AdapterView.OnItemClickListener {
	final SettingsActivity activity;
	final MessageDialog dialog;
	final String[] items;
	
	public SettingsOptionClickListener2(SettingsActivity activity, MessageDialog dialog, String[] items) {
    	this.activity = activity;
    	this.dialog = dialog;
    	this.items = items;
    }

	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		dialog.dismiss();
		
		String selection = items[position];
		if (selection.equalsIgnoreCase(activity.getString(StringIds.fF))) {
			activity.showImageSourceDialog();
		}
		else if (selection.equalsIgnoreCase(activity.getString(StringIds.bC))) {
			dialog.cancel();
			// Removal is guarded by isFinishing here, just as SettingsConfirmClickListener guards
			// the removal itself.
			if (!activity.isFinishing()) {
				activity.confirmRemoveAvatar();
			}
		}
	}
}
