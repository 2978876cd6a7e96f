/*
 * Shows the given dialog, calls ImActionNames.deleteAvatar on a worker thread, then dismisses the
 * dialog and applies the outcome on the UI thread. On success it clears the activity's avatar.
 * When hasMyProfile is true it also clears the avatar bitmap on BuddyManager.myProfile and its
 * ImageCache entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class ProfileUploadTask extends AsyncTask<Void, Void, Boolean> {
	final SettingsActivity activity;
	final TitleMessageDialog dialog;
	
	public ProfileUploadTask(SettingsActivity activity, TitleMessageDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }

	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}
	
	protected Boolean doInBackground(Void... args) {
		// An exception from deleteAvatar is printed and leaves this false, so it is reported as a
		// failure.
		boolean result = false;
		try {
			result = ImActionNames.deleteAvatar();
		}
		catch (Exception tr) {
			tr.printStackTrace();
		}
		return result;
	}
	
	protected void onPostExecute(Boolean result) {
		onUploadResult(result);
	}
	
	protected void onUploadResult(Boolean result) {
		super.onPostExecute(result);
		// A dismiss failure is printed and swallowed so that the result is still applied.
		try {
			dialog.dismiss();
		}
		catch (Exception tr) {
			tr.printStackTrace();
		}
		
		// The value is boxed from a primitive boolean, so unboxing it here never meets null.
		if (result) {
			if (SettingsActivity.hasMyProfile(activity)) {
				BuddyManager.myProfile.setAvatar((Bitmap)null);
				ImageCache.getInstance().remove(ImageCache.keyFor(BuddyManager.myProfile));
			}
			activity.setAvatar((Bitmap)null);
		}
		else {
			SettingsActivity.showMessage(activity, activity.getString(StringIds.removePhotoFailed));
		}
	}
}
