package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.app.Activity;

import tj.tcell.client.android.phone.common.ui.contacts.ContactSearchActivity;
import tj.tcell.client.android.phone.common.ui.contacts.buddies.search.BuddySearchActivity;

/**
 * Ends a running search when its result arrives (searchState 2), redraws the list when a found
 * buddy changes, and closes the screen when the registration is lost.
 */
public class SearchReceiver extends BroadcastReceiver {
	private final BuddySearchActivity activity;

	/** The screen that closes when the registration is lost. */
	private final Activity screen;

	public SearchReceiver(BuddySearchActivity activity) {
		this.activity = activity;
		this.screen = activity;
	}

	/** The contact search only listens for the registration state, so it gets no search events. */
	public SearchReceiver(ContactSearchActivity activity) {
		this.activity = null;
		this.screen = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (RegistrationManager.interactionStateChangeAction.equals(action)) {
			if (NetworkStateManager.connState == ConnectionState.NO_CONNCTN
					|| !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
				screen.finish();
			}
		} else if (BuddyManager.searchBuddyAction.equals(action)) {
			activity.searchState = 2;
		} else {
			activity.buildListView();
		}
	}
}
