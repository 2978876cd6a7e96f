package unnamed;

import android.app.Dialog;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Result of the number lookup started on the add-contact screen: the wait dialog closes and the
 * record (a BuddyRecord, or null) goes to the screen.
 */
public class LookupCallback extends ResultCallback {

	final AddContactActivity activity;
	final Dialog dialog;

	public LookupCallback(AddContactActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onResult(Object result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.onLookupResult(result instanceof BuddyRecord ? (BuddyRecord) result : null);
	}
}
