package unnamed;

import android.os.AsyncTask;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * The profile screen's sign-out task (the row titled 'sign out' and dialog 3): marks the user as
 * signed out, unregisters in the background, then closes the screen. The second constructor
 * argument is unused.
 */
public class ChangePassword extends AsyncTask<Void, Void, Void> {
	final UserProfileActivity activity;

	public ChangePassword(UserProfileActivity activity, Object unused) {
		this.activity = activity;
	}

	protected Void doInBackground(Void... params) {
		SettingsManager.putBoolean("userSignedOut", true);
		RegistrationManager.signOut();
		return null;
	}

	protected void onPostExecute(Void result) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
