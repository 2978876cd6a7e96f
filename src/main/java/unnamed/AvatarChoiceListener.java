package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;
import java.util.List;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Photo source choice (dialog 6, platform dialog): "image" opens the gallery, "camera" the
 * camera; the camera needs mounted storage.
 */
public class AvatarChoiceListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final List<String> options;

	public AvatarChoiceListener(UserProfileActivity activity, List<String> options) {
		this.activity = activity;
		this.options = options;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		choose(activity, options.get(which));
	}

	/** Starts the source whose label was picked. */
	static void choose(UserProfileActivity activity, String option) {
		if (option.equals(activity.getString(StringIds.image))) {
			UserProfileActivity.startPickImage(activity);
		} else if (option.equals(activity.getString(StringIds.camera))) {
			if (UserProfileActivity.isStorageMounted(activity)) {
				UserProfileActivity.startOpenCamera(activity);
			} else {
				Toast.makeText(activity, StringIds.err_invalid_file, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
