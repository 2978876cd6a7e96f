package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.ContactFilterActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

/**
 * An item of the filter screen's menu dialog (plain form). Item 0, the default entry, opens the
 * contact list; item 1 exists only with BuddyManager.alternateSource, which nothing sets.
 */
public class ItemClickListener implements DialogInterface.OnClickListener {

	final ContactFilterActivity activity;

	public ItemClickListener(ContactFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		choose(activity, which);
	}

	static void choose(ContactFilterActivity activity, int position) {
		if (position == 0) {
			Intent intent = new Intent(activity, ContactListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
}
