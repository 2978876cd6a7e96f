/*
 * Dialog button listener that removes FirstLaunchActivity's managed dialog with id 1 through
 * dismissDialog, then calls navigateToLogin with true.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class DismissThenAcceptClick implements
		android.content.DialogInterface.OnClickListener {
	final FirstLaunchActivity activity;

	public DismissThenAcceptClick(FirstLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(1);
		FirstLaunchActivity.navigateToLogin(activity,true);
	}
}
