/*
 * Cancel button of the buddy number choice dialog (id 2) on the phone contact screen. It removes
 * the managed dialog, so the dialog is rebuilt the next time it is shown.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * Cancel of the buddy number choice dialog (2).
 */
public class ThemedCancelListener implements View.OnClickListener {
	private final ViewPhoneContactActivity activity;

	public ThemedCancelListener(ViewPhoneContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(2);
	}
}
