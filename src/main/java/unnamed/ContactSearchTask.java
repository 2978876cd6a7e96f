/*
 * Runs the session search and the item search for one query off the UI thread, then hands both
 * result lists and the query back to the fragment on the UI thread. The two lists are kept in
 * fields between the background step and the delivery step.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

class ContactSearchTask extends AsyncTask {
	final ForwardIMFragment fragment;

	ArrayList sessions;
	ArrayList groups;

	ContactSearchTask(ForwardIMFragment f) {
		this.fragment = f;
	}

	@Override
	protected Object doInBackground(Object... objects) {
		// The cast holds because runSearch passes a String[] to execute; only its first element is
		// used.
		return loadMatches((String[]) objects);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		// AsyncTask does not call onPostExecute for a cancelled task, so a search replaced by a
		// newer one never delivers its results.
		deliverResults((String) o);
	}

	protected String loadMatches(String... args) {
		sessions = ImManager.searchSessions(args[0], true);
		groups = ImManager.searchIMItems(args[0], true);

		return args[0];
	}

	protected void deliverResults(String query) {
		fragment.showSearchResults(sessions, groups, query);
	}
}
