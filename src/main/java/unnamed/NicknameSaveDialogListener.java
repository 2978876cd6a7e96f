/*
 * Lets the platform dialog's save button run the same save as the custom dialog's, so both
 * variants share one rule for accepting a name.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Save of the platform variant of the edit-name dialog (6).
 */
public class NicknameSaveDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;
	private final android.widget.EditText editField;
	private final String oldName;

	public NicknameSaveDialogListener(ViewBuddyActivity activity, android.widget.EditText editField, String oldName) {
		this.activity = activity;
		this.editField = editField;
		this.oldName = oldName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NicknameSaveListener's onClick never reads its view argument, so null is passed.
		new NicknameSaveListener(activity, editField, oldName).onClick(null);
	}
}
