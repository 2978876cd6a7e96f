package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Waits, after a new contact was made on the add-contact screen, for its buddy to be added: an
 * added buddy (its URI in "extra_buddy_uri") completes the contact from the buddy; a failed add
 * opens the editor with the contact as it is. Other buddy broadcasts carry no URI and are ignored.
 */
public class LookupResultReceiver extends BroadcastReceiver {

	final AddContactActivity activity;

	public LookupResultReceiver(AddContactActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BuddyManager.BUDDY_ADD_FAILED_ACTION.equals(action)) {
			activity.openEditor();
		} else {
			String uri = intent.getStringExtra("extra_buddy_uri");
			if (uri != null) {
				activity.onNumberLookedUp(uri);
			}
		}
	}
}
