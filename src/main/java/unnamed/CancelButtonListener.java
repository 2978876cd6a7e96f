/*
 * Cancelling finishes the add-contact activity, so nothing typed there is looked up.
 * ConfirmButtonListener is the path that looks the number up.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Cancel on the add-contact screen: closes the screen.
 */
public class CancelButtonListener implements View.OnClickListener {

	final AddContactActivity activity;

	public CancelButtonListener(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
