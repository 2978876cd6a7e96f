package unnamed;

import android.app.Activity;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;
import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of a call result dialog: dialog 11 on the buddy screen, dialog 0 on the phone contact screen.
 */
public class CallOkListener implements View.OnClickListener {
	private final Activity activity;
	private final int dialogId;

	public CallOkListener(ViewBuddyActivity activity) {
		this.activity = activity;
		this.dialogId = 11;
	}

	public CallOkListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
		this.dialogId = 0;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(dialogId);
	}
}
