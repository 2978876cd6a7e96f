/*
 * Handles a choice from a photo-source list. It dismisses the dialog, reads items[position] and,
 * only when external storage is mounted, matches the choice case-insensitively against the gy and
 * fT strings to call capturePhoto or choosePhoto. Items matching neither do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class ServiceOptionClickListener implements AdapterView.OnItemClickListener {
	final SettingsActivity activity;
	final MessageDialog dialog;
	final String[] items;
	
	public ServiceOptionClickListener(SettingsActivity activity, MessageDialog dialog, String[] items) {
    	this.activity = activity;
    	this.dialog = dialog;
    	this.items = items;
    }


	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		dialog.dismiss();
		
		String selection = items[position];
		// The storage check comes before matching, so any choice without mounted storage only
		// shows storageUnavailable.
		if (!Utils.isExternalStorageMounted()) {
			SettingsActivity.showMessage(activity, activity.getString(StringIds.storageUnavailable));
		}
		else if (selection.equalsIgnoreCase(activity.getString(StringIds.gy))) {
			SettingsActivity.capturePhoto(activity);
		}
		else if (selection.equalsIgnoreCase(activity.getString(StringIds.fT))) {
			SettingsActivity.choosePhoto(activity);
		}
	}
}
