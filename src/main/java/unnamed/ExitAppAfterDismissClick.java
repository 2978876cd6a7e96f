/*
 * Click listener that closes its dialog, broadcasts an Intent with action
 * RegistrationManager.softKillAction from the activity, and then finishes that
 * FirstLaunchActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class ExitAppAfterDismissClick implements View.OnClickListener {
	final FirstLaunchActivity activity;
	final Dialog dialog;
	public ExitAppAfterDismissClick(FirstLaunchActivity activity,
			Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
    	dialog.dismiss();
        activity.sendBroadcast(new Intent(RegistrationManager.softKillAction));
        activity.finish();
	}
}
