/*
 * Dismisses the option list from its custom cancel view.
 */
package unnamed;

import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the option list (dialog 9): closes it.
 */
public class OptionsCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;

	public OptionsCancelClickListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The dialog is fetched from the screen at click time rather than held by this listener.
		UserProfileActivity.getChoiceDialog(activity).dismiss();
	}
}
