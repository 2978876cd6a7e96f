package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the black-list update result for the contact editor: any wait dialog is closed, and on
 * success the editor's buttons are brought up to date.
 */
class ContactChangeReceiver extends BroadcastReceiver {

	final ContactEditFragment fragment;

	ContactChangeReceiver(ContactEditFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (fragment.dataListener != null) {
			fragment.dataListener.dismiss();
			fragment.dataListener = null;
		}
		if (BuddyManager.BLACK_LIST_UPDATED_ACTION.equals(action) && fragment.getActivity() != null) {
			fragment.updateButtons();
		}
	}
}
