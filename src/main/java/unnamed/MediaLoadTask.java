/*
 * Deletes the selected media item from the chat history on a background thread. The history table
 * name is built as "im_", the registered account, "_" and the contact id with its domain stripped.
 * Only when exactly one row is deleted is the item also removed from ImManager. Back on the UI
 * thread, a SQLite failure shows a short database-error toast, and the shared progress dialog is
 * dismissed in every case.
 */
package unnamed;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaLoadTask extends AsyncTask<Void, Void, Void> {

	final ShowMediaActivity activity;

	private boolean databaseFailed;

	public MediaLoadTask(ShowMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			int result = ImHistoryStore.deleteHistory(
					"im_" + AccountManager.registeredAccount + "_"
							+ BuddyManager.stripDomain(ShowMediaActivity.getPhoneContactId(activity)),
							ShowMediaActivity.getSelectedItemId(activity));
			// A result other than 1, including 0 when no row matched, leaves ImManager untouched.
			if (result == 1) {
				ImManager.removeIMItem(ShowMediaActivity.getSelectedItemId(activity), false, true);
			}
		} catch (SQLiteException exc) {
			exc.printStackTrace();
			databaseFailed = true;
		} catch (NullPointerException exc) {
			exc.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (databaseFailed)
			Toast.makeText(activity, activity.getResources().getString(StringIds.databaseError), Toast.LENGTH_SHORT).show();
		if (ShowMediaActivity.getProgressDialog() != null)
			ShowMediaActivity.getProgressDialog().dismiss();
	};
}
