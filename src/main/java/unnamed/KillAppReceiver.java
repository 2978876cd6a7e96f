package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.about.LegalNoticesActivity;

/**
 * Broadcast receiver that finishes the activity when the "kill the app" action arrives.
 */
public class KillAppReceiver extends BroadcastReceiver {

	/**
	 * The receiver finishes only this one activity, given at construction.
	 */
	final LegalNoticesActivity activity;

	public KillAppReceiver(LegalNoticesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored; only the exact kill action string finishes the activity.
		if (intent.getAction().equals("tj.tcell.android.KILL_THE_APP_ACTION")) {
			activity.finish();
		}
	}

}
