/*
 * Shows the dialog, then on a worker thread stores userSignedOut as true through SettingsManager
 * before calling RegistrationManager.signOut. It dismisses the dialog on the UI thread afterwards.
 * Because the flag is written first, it is already set when signOut runs.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SignOutTask extends AsyncTask<Void, Void, Void> {
	final SettingsActivity activity;
	final TitleMessageDialog dialog;
	
	public SignOutTask(SettingsActivity activity, TitleMessageDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }

	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}
	
	protected Void doInBackground(Void... args) {
		SettingsManager.putBoolean("userSignedOut", true);
		RegistrationManager.signOut();
		return null;
	}
	
	protected void onPostExecute(Void result) {
		onSignOutDone(result);
	}
	
	protected void onSignOutDone(Void result) {
		super.onPostExecute(result);
		// Any dismiss failure is dropped silently, and nothing else follows sign-out in this task.
		try {
			dialog.dismiss();
		}
		catch (Exception tr) {}
	}
}
