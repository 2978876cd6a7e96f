package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.ContactFilterActivity;

/**
 * The negative button of the filter screen's plain menu dialog (id 15): closes it.
 */
public class NegativeButtonListener implements DialogInterface.OnClickListener {

	final ContactFilterActivity activity;

	public NegativeButtonListener(ContactFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(15);
	}
}
