/*
 * On the UI thread, marks the credit as requested and puts the credit row into its loading state.
 * It then calls CreditInfoManager.queryCredit on a worker thread and clears the loading state once
 * that returns. The credit text itself is set by SettingsBroadcastReceiver when a credit broadcast
 * arrives.
 */
package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsLoadingTask extends AsyncTask<Void, Void, Void> {
	final SettingsActivity activity;
	
	public SettingsLoadingTask(SettingsActivity activity) {
		this.activity = activity;
	}

	protected void onPreExecute() {
		SettingsActivity.setCreditRequested(activity, true);
		SettingsActivity.getCreditRow(activity).setLoadingState(true);
		super.onPreExecute();
	}
	
	protected Void doInBackground(Void... params) {
		CreditInfoManager.queryCredit();
		return null;
	}
	
	protected void onPostExecute(Void result) {
		setLoadingDone(result);
	}
	
	protected void setLoadingDone(Void result) {
		// Clears the spinner whether or not queryCredit produced a value.
		SettingsActivity.getCreditRow(activity).setLoadingState(false);
		super.onPostExecute(result);
	}
}
