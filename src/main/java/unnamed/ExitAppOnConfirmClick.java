/*
 * Dialog button listener that broadcasts an Intent with action RegistrationManager.softKillAction
 * and then finishes the FirstLaunchActivity; unlike ExitAppAfterDismissClick, it dismisses no
 * dialog itself.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class ExitAppOnConfirmClick implements
		android.content.DialogInterface.OnClickListener {
	final FirstLaunchActivity activity;

	public ExitAppOnConfirmClick(FirstLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendBroadcast(new Intent(RegistrationManager.softKillAction));
		activity.finish();
	}
}
