package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the number choice dialog for a call (7).
 */
public class CallCancelListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public CallCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(7);
	}
}
