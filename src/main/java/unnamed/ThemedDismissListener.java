/*
 * OK button of the call message dialog (id 1) on the phone contact screen. It removes the managed
 * dialog, so its state is dropped and it is rebuilt if shown again.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * OK of the call message dialog (1).
 */
public class ThemedDismissListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public ThemedDismissListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(1);
	}
}
