package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * The user cancelled the lookup's wait dialog: the running lookup is cancelled, so its result
 * never reaches the screen.
 */
public class LookupCancelListener implements DialogInterface.OnCancelListener {

	final AddContactActivity activity;

	public LookupCancelListener(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.lookupRequest != null) {
			activity.lookupRequest.cancel(true);
		}
	}
}
