package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the number choice dialog for an SMS (8).
 */
public class SmsCancelListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public SmsCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(8);
	}
}
