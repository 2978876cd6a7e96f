package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the buddy choice dialog for a chat (9).
 */
public class MessageCancelListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public MessageCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(9);
	}
}
