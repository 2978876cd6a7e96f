/*
 * Turns broadcast actions into redraws of the user profile screen. Avatar updates and downloads
 * redraw only the avatar. A failed avatar update shows a short error toast first.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Redraws the profile screen on the broadcasts it registers for: avatar broadcasts redraw the
 * avatar, the others the whole screen.
 */
public class ProfileUpdateReceiver extends BroadcastReceiver {
	final UserProfileActivity activity;

	public ProfileUpdateReceiver(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BuddyManager.USER_AVATAR_UPDATED_ACTION.equals(action)
				|| ImActionNames.userAvatarDownloadedAction.equals(action)) {
			UserProfileActivity.refreshAvatar(activity);
		} else if (BuddyManager.USER_AVATAR_UPDATE_FAILED_ACTION.equals(action)) {
			// A failed update still redraws the avatar, so the screen shows the avatar that is
			// current after the toast.
			Toast.makeText(activity, StringIds.error_occured, Toast.LENGTH_SHORT).show();
			UserProfileActivity.refreshAvatar(activity);
		} else {
			// Any action not matched above ends up here and redraws the whole screen, so a new
			// action that needs less than a full redraw must get its own branch.
			UserProfileActivity.refreshAll(activity);
		}
	}
}
