package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * OK on the add-contact error dialog: the lookup failed, so the screen closes (with its dialogs).
 */
public class OkButtonListener implements View.OnClickListener {

	final AddContactActivity activity;

	public OkButtonListener(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
