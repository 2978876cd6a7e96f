package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * An item of the platform variant of the buddy number choice dialog (2): calls the number shown.
 */
public class ContactItemsListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public ContactItemsListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
		activity.dialNumber(Utils.normalizeNumber(numbers.get(which)), false);
	}
}
