/*
 * Handles a tap on one number in call choice dialog 7. It removes the dialog, then dials the
 * tapped number after first normalizing it and then making it dialable.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * An item of the platform variant of the number choice dialog for a call (7).
 */
public class CallItemsListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public CallItemsListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(7);
		// which is the tapped item's position, so numbers must list the items in the dialog's
		// order. An index past the list's end makes get throw.
		activity.dialNumber(Utils.toDialable(Utils.normalizeNumber(numbers.get(which))), true);
	}
}
