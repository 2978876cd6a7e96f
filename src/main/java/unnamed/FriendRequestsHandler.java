package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.FriendRequestsActivity;

/**
 * Runs list refreshes asked for from other threads on the main thread.
 */
public class FriendRequestsHandler extends Handler {
	private final FriendRequestsActivity activity;

	public FriendRequestsHandler(FriendRequestsActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.populateListView();
	}
}
