package unnamed;

import android.view.View;
import android.widget.AdapterView;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Option list (dialog 9): hands the picked row to the screen as a click of its choice dialog,
 * then closes it.
 */
public class OptionsItemClickListener implements AdapterView.OnItemClickListener {
	final UserProfileActivity activity;

	public OptionsItemClickListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onClick(UserProfileActivity.getChoiceDialog(activity), position);
		UserProfileActivity.getChoiceDialog(activity).dismiss();
	}
}
