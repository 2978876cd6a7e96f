package unnamed;

import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * Posted by the splash one second after it resumes. It starts the app's services once per
 * process, then leaves the splash for the first-launch flow while the welcome has never been
 * completed on this device, or else for the main screen, which itself opens the login screen when
 * no account is signed in.
 */
public class WelcomeRedirectTask implements Runnable {

	/**
	 * Marks the splash's own intent once it has opened the first-launch flow.
	 */
	private static final String firstLaunchOpenedExtra = "firstLaunchOpened";

	final SplashScreenActivity activity;

	public WelcomeRedirectTask(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The splash was left during the delay.
		if (activity.isFinishing()) {
			return;
		}
		// Settings, stored config and accounts are loaded and auto-registration is started only
		// once; AppStarter.start2 sets AccountManager.loaded.
		if (!AccountManager.loaded) {
			RegistrationManager.initialize(activity.getApplicationContext(), activity, true);
		}
		if (!SettingsManager.getBoolean2("welcomeScreenShown")) {
			if (activity.getIntent().getBooleanExtra(firstLaunchOpenedExtra, false)) {
				// This splash opened the first-launch flow before and it was left without setting
				// up an account (its exit question): the app closes.
				activity.finish();
			} else {
				// The splash stays below the first-launch flow, so it routes again once that flow
				// is left; the login screen sets the flag when an account was set up.
				activity.getIntent().putExtra(firstLaunchOpenedExtra, true);
				SplashScreenActivity.triggerOpenFirstLaunch(activity);
			}
		} else {
			Intent intent = new Intent(activity, Client.class);
			intent.putExtra("fromActivity", true);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
