package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * "Set" of the mood editor (dialog 7): stores the mood and closes the dialog.
 */
public class MoodSaveClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;
	final EditText moodText;

	public MoodSaveClickListener(UserProfileActivity activity, Dialog dialog, EditText moodText) {
		this.activity = activity;
		this.dialog = dialog;
		this.moodText = moodText;
	}

	public void onClick(View v) {
		MoodSaveListener.save(activity, moodText);
		dialog.dismiss();
	}
}
