package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * An item of the platform variant of the buddy choice dialog for a chat (9): the number shown is
 * matched to the contact's buddy numbers and the chat with that buddy is opened.
 */
public class MessageItemsListener implements DialogInterface.OnClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public MessageItemsListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(9);
		String number = numbers.get(which);
		ArrayList details = ContactManager2.getConnectedNumbers(ViewPhoneContactActivity.getContactId(activity));
		for (int i = 0; i < details.size(); i++) {
			ContactDetail detail = (ContactDetail) details.get(i);
			if (number.equals(Utils.stripPhoneFormatting(detail.getNumber()))) {
				MessageChoiceListener.openChat(activity, detail.getBuddy());
				return;
			}
		}
	}
}
