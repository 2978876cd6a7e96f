package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * Negative button of the rooted-device warning: the user does not go on, so the splash closes
 * without navigating anywhere. Nothing is stored, so the warning is shown again on the next start.
 */
public class SplashExitListener implements DialogInterface.OnClickListener {

	final SplashScreenActivity activity;

	public SplashExitListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
