/*
 * Shows call-related picker dialogs on the contact list when call broadcasts arrive; every other
 * action is only logged.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListIntentReceiver extends BroadcastReceiver {
	final ContactListActivity activity;
	
	public ContactListIntentReceiver(ContactListActivity activity_) {
		activity = activity_;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		ContactListActivity.log("onReceive", "intentAction: " + intentAction);
		if (intentAction.equals(CallManager.callActionPreventOver3G)) {
			// A missing extra defaults to false, so the call is treated as not incoming and dialog
			// 26 is shown.
			if (!intent.getBooleanExtra(CallManager.fromIncomingCallKey, false)) {
				activity.showPickerDialog(26);
			} else {
				activity.showPickerDialog(31);
			};
		} else
			if (intentAction.equals(CallManager.gsmCallActiveAction)) {
				// Only the GSM branch checks whether the activity is finishing before showing its
				// dialog.
				if (!activity.isFinishing()) {
					activity.showPickerDialog(29);
				}
			}
	}
}
