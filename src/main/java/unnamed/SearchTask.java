/*
 * Runs a search off the UI thread and hands both result lists to the activity. doInBackground
 * fills sessionResults and messageResults through ImManager, and onPostExecute, on the UI thread,
 * passes them with the query to showSearchResultsOf.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class SearchTask extends AsyncTask
{
	final IMSessionsActivity activity;
	ArrayList messageResults;
	ArrayList sessionResults;
	
	public SearchTask(IMSessionsActivity a)
	{
		activity = a;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// The params array must itself be a String[] with the query at index 0, or the cast fails.
		String[] query = (String[])params;
		return search(query);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		String searchQuery = (String)result;
		publishResults(searchQuery);
	}
	
	protected String search(String... query)
	{
		sessionResults = ImManager.searchSessions(query[0], false);
		messageResults = ImManager.searchIMItems(query[0], false);
		
		
		return query[0];
	}
	
	protected void publishResults(String query)
	{
		IMSessionsActivity.showSearchResultsOf(activity, sessionResults, messageResults, query);
	}
}
