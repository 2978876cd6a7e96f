package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Rows of the friend requests list; the same row as the buddy search list.
 */
public class FriendRequestsAdapter extends BuddyListAdapter {

	public FriendRequestsAdapter(Context context, Activity activity, List items) {
		super(context, activity, items);
	}
}
