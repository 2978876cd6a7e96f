package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Confirm on the add-contact screen: looks up the typed number.
 */
public class ConfirmButtonListener implements View.OnClickListener {

	final AddContactActivity activity;

	public ConfirmButtonListener(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.lookupTypedNumber();
	}
}
