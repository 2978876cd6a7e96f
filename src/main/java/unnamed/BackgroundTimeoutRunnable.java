package unnamed;

import tj.tcell.client.android.common.src.application.MyApplication;

/**
 * The idle timeout that MyApplication posts when a screen stops, bgWorkingDuration seconds ahead
 * (screens that start again remove it). When it runs while the app is still out of sight and the
 * user has not chosen to keep the app running in the background, the account is unregistered.
 * Coming back to the foreground registers again (MyApplication.cancelIdleTimeout).
 */
public class BackgroundTimeoutRunnable implements Runnable {

	@Override
	public void run() {
		// A screen of the app is shown again (not every screen removes the timeout).
		if (MyApplication.isAppInForeground(MyApplication.context)) {
			return;
		}
		if (SettingsManager.getRunInBackgroundEnabled()) {
			return;
		}
		RegistrationManager.unregister();
	}
}
