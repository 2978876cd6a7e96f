package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Work of the progress dialog 1: reloads the own profile from the profile server, redraws the
 * screen and closes the dialog. The second constructor argument is unused.
 */
public class RefreshProfile extends Thread {
	final UserProfileActivity activity;

	public RefreshProfile(UserProfileActivity activity, Object unused) {
		this.activity = activity;
	}

	public void run() {
		BuddyManager.loadMyProfile();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				UserProfileActivity.refreshAll(activity);
				try {
					activity.dismissDialog(1);
				} catch (IllegalArgumentException e) {
					// the dialog was never shown or is gone already
				}
			}
		});
	}
}
