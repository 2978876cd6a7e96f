/*
 * Runnable that, when run, passes its stored SettingsActivity and Uri to
 * SettingsActivity.handlePickedImage and does nothing else.
 */
package unnamed;

import android.net.Uri;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class ProfileImageRunnable implements Runnable {
	final SettingsActivity activity;
	final Uri uri;
	
	public ProfileImageRunnable(SettingsActivity activity, Uri uri) {
    	this.activity = activity;
    	this.uri = uri;
    }

	public void run() {
		SettingsActivity.handlePickedImage(activity, uri);
	}
}
