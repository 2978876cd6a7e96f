/*
 * Dialog button listener that removes FirstLaunchActivity's managed dialog with id 1 through
 * dismissDialog, then calls navigateToLogin with false.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class DismissThenDeclineClick implements
		android.content.DialogInterface.OnClickListener {
	final FirstLaunchActivity activity;

	public DismissThenDeclineClick(FirstLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.dismissDialog(1);
		FirstLaunchActivity.navigateToLogin(activity,false);
	}
}
