/*
 * Opens the contact view for a tapped call-history row. It copies the group's call id, number,
 * name and calls into a CallHistoryEntry and starts the intent built by
 * ViewContactActivity.callHistoryIntent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

public class RecentCallItemClickListener implements AdapterView.OnItemClickListener {
	final RecentCallsListActivity activity;

	public RecentCallItemClickListener(final RecentCallsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> av, final View view, final int position, final long id) {
		// The cast holds only while the list's adapter returns CallGroup items, as CallLogAdapter
		// does in group mode.
		final CallGroup group = ((CallGroup) av.getItemAtPosition(position));

	

		CallHistoryEntry cg = new CallHistoryEntry(group.getCallId(), group.getNumber(), group.getName(), group.getCalls());

		Intent i = ViewContactActivity.callHistoryIntent(activity, cg);
		activity.startActivity(i);
	}
}
