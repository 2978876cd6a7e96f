/*
 * Handles a tap on one number in the AlertDialog form of the SMS number choice dialog (id 8): it
 * removes the dialog, then opens the SMS composer for that number with the SMS title text filled
 * in.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * An item of the platform variant of the number choice dialog for an SMS (8).
 */
public class SmsItemsListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public SmsItemsListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(8);
		// which is the index of the tapped row, so numbers must hold the numbers in the order the
		// dialog lists them.
		Utils.openSmsComposer(activity, numbers.get(which),
				activity.getResources().getString(StringIds.smsTitle));
	}
}
