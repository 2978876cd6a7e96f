/*
 * Click listener for a FirstLaunchActivity dialog: it dismisses the given dialog, then calls
 * FirstLaunchActivity.navigateToLogin with true, the same path DeclineLaunchClick takes with
 * false.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class AcceptLaunchClick implements View.OnClickListener {

	final FirstLaunchActivity activity;
	final Dialog dialog;
	public AcceptLaunchClick(FirstLaunchActivity activity,
			Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
    	dialog.dismiss();
		FirstLaunchActivity.navigateToLogin(activity,true);
	}
}
