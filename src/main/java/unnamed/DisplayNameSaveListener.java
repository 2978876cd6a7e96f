package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Set" of the display name editor (dialog 21, platform dialog): stores the name in the own
 * profile (its registrar URI field, the name that the own SIP URI shows).
 */
public class DisplayNameSaveListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final EditText nameText;

	public DisplayNameSaveListener(UserProfileActivity activity, EditText nameText) {
		this.activity = activity;
		this.nameText = nameText;
	}

	public void onClick(DialogInterface dialog, int which) {
		save(activity, nameText);
		dialog.dismiss();
	}

	static void save(UserProfileActivity activity, EditText nameText) {
		UserProfileActivity.hideKeyboardFor(activity, nameText.getWindowToken());
		if (BuddyManager.myProfile == null || BuddyManager.myProfile.getProfile() == null) {
			return;
		}
		ProfileSettings profile = BuddyManager.myProfile.getProfile();
		profile.setRegistrarUri(nameText.getText().toString().trim());
		BuddyManager.setMyProfile(profile);
		BuddyManager.updateOwnSipUri();
		UserProfileActivity.refreshAll(activity);
	}
}
