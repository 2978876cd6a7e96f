package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Set" of the mood editor (dialog 7, platform dialog): stores the mood in the own profile.
 */
public class MoodSaveListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final EditText moodText;

	public MoodSaveListener(UserProfileActivity activity, EditText moodText) {
		this.activity = activity;
		this.moodText = moodText;
	}

	public void onClick(DialogInterface dialog, int which) {
		save(activity, moodText);
		dialog.dismiss();
	}

	/** Writes the mood to the profile server and redraws the mood line. */
	static void save(UserProfileActivity activity, EditText moodText) {
		UserProfileActivity.hideKeyboardFor(activity, moodText.getWindowToken());
		if (BuddyManager.myProfile == null || BuddyManager.myProfile.getProfile() == null) {
			return;
		}
		ProfileSettings profile = BuddyManager.myProfile.getProfile();
		profile.setMoodMessage(moodText.getText().toString().trim());
		BuddyManager.setMyProfile(profile);
		UserProfileActivity.refreshMood(activity);
	}
}
