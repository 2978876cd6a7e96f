package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ContactFilterActivity;

/**
 * The negative button of the filter screen's themed menu dialog (id 15): closes it.
 */
public class ThemedDialogClickListener implements View.OnClickListener {

	final ContactFilterActivity activity;

	public ThemedDialogClickListener(ContactFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.removeDialog(15);
	}
}
