package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the mood editor (dialog 7, platform dialog): hides the keyboard and closes it.
 */
public class MoodCancelListener implements DialogInterface.OnClickListener {
	final UserProfileActivity activity;
	final EditText moodText;

	public MoodCancelListener(UserProfileActivity activity, EditText moodText) {
		this.activity = activity;
		this.moodText = moodText;
	}

	public void onClick(DialogInterface dialog, int which) {
		UserProfileActivity.hideKeyboardFor(activity, moodText.getWindowToken());
		dialog.dismiss();
	}
}
