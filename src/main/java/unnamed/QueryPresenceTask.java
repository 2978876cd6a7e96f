package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Asks for the presence of the buddies of a phone contact (one list of buddy ids), then redraws
 * the contact's details.
 */
public class QueryPresenceTask extends AsyncTask<ArrayList, Void, Void> {
	private final ViewPhoneContactActivity activity;

	public QueryPresenceTask(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(ArrayList... lists) {
		for (ArrayList ids : lists) {
			for (Object id : ids) {
				if (id != null) {
					BuddyManager.subscribePresence(id.toString());
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!activity.isFinishing()) {
			ViewPhoneContactActivity.refreshDetails(activity);
		}
	}
}
