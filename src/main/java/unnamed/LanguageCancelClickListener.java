/*
 * Closes the language choice dialog 22 when its Cancel view is tapped; changeLanguage is never
 * called, so the current language stays in effect.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Cancel of the language choice (dialog 22): closes it.
 */
public class LanguageCancelClickListener implements View.OnClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;

	public LanguageCancelClickListener(UserProfileActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
