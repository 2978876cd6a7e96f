package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.init.WelcomeActivity;

/**
 * Broadcast receiver that finishes the welcome screen when the "kill the app" action arrives.
 */
public class KillAppReceiver2 extends BroadcastReceiver {

	final WelcomeActivity activity;

	public KillAppReceiver2(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the exact kill action string finishes the activity; any other action is ignored.
		if (intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
			activity.finish();
		}
	}

}
