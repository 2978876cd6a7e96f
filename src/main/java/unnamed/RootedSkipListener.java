package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * Positive button of the rooted-device warning: the user goes on anyway. The answer is stored, so
 * later starts skip the warning, and the splash schedules its navigation.
 */
public class RootedSkipListener implements DialogInterface.OnClickListener {

	final SplashScreenActivity activity;

	public RootedSkipListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The same key the splash reads in onResume before showing the warning.
		SettingsManager.putBoolean("tj.tcell.wirofon.RootedDeviceSkipped", true);
		SplashScreenActivity.triggerScheduleNavigation(activity);
	}
}
