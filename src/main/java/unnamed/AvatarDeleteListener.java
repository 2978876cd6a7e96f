package unnamed;

import android.content.DialogInterface;
import java.util.List;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Photo options (dialog 8, platform dialog): "clean photo" deletes the avatar behind the progress
 * dialog 0, the other option picks a new photo (dialog 6).
 */
public class AvatarDeleteListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final List<String> options;

	public AvatarDeleteListener(UserProfileActivity activity, List<String> options) {
		this.activity = activity;
		this.options = options;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		choose(activity, options.get(which));
	}

	static void choose(UserProfileActivity activity, String option) {
		if (activity.isFinishing()) {
			return;
		}
		if (option.equals(activity.getString(StringIds.clean_photo))) {
			activity.removeDialog(0);
			activity.showDialog(0);
		} else {
			activity.removeDialog(6);
			activity.showDialog(6);
		}
	}
}
