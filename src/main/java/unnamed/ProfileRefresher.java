package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Work of the progress dialog 0: deletes the avatar on the profile server, records the outcome in
 * the screen's avatarDeleted and closes the dialog, whose dismissal shows the outcome. The
 * second constructor argument is unused.
 */
public class ProfileRefresher extends Thread {
	final UserProfileActivity activity;

	public ProfileRefresher(UserProfileActivity activity, Object unused) {
		this.activity = activity;
	}

	public void run() {
		boolean deleted = false;
		try {
			deleted = ImActionNames.deleteAvatar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.avatarDeleted = deleted;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					activity.dismissDialog(0);
				} catch (IllegalArgumentException e) {
					// the dialog was never shown or is gone already
				}
			}
		});
	}
}
