/*
 * Dialog button listener for FirstLaunchActivity whose onClick is empty, so a press runs none of
 * its own code.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class NoOpLaunchDialogClick implements
		android.content.DialogInterface.OnClickListener {
	final FirstLaunchActivity activity;

	public NoOpLaunchDialogClick(FirstLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
