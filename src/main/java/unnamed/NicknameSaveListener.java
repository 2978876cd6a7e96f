/*
 * Stores a changed, non-blank name on the buddy and announces it by broadcast.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * Save of the edit-name dialog (6): a changed name becomes the buddy's shown name.
 */
public class NicknameSaveListener implements View.OnClickListener {
	private final ViewBuddyActivity activity;
	private final android.widget.EditText editField;
	private final String oldName;

	public NicknameSaveListener(ViewBuddyActivity activity, android.widget.EditText editField, String oldName) {
		this.activity = activity;
		this.editField = editField;
		this.oldName = oldName;
	}

	@Override
	public void onClick(View view) {
		// The dialog is removed first, so it closes even when the name is rejected.
		activity.removeDialog(6);
		String newName = editField.getText().toString().trim();
		Buddy buddy = ViewBuddyActivity.getBuddy(activity);
		// A blank field, or a name equal to oldName after trimming, such as "  Ann " against
		// "Ann", stores nothing.
		if (buddy != null && newName.length() > 0 && !newName.equals(oldName)) {
			buddy.setName2(newName);
			Utils.sendBroadcastAction(BuddyManager.BUDDY_SET_DISPLAY_NAME_ACTION);
		}
	}
}
