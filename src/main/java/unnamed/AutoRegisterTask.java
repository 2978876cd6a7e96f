package unnamed;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} which invokes an automatic re-registration via
 * {@link RegistrationManager}.
 * 
 */
class AutoRegisterTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		RegistrationManager.registerAccount(AccountManager.lastAccount);
        LogFactory.log("Auto registered: "+RegistrationManager.registrationState);
		// Cleared only after registerAccount returns, so another auto-registration can then be
		// queued.
		RegistrationManager.autoRegisterQueued.set(false);
		return null;
	}
}
