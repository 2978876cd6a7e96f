/*
 * Stores the picked ringtone URI for the viewed buddy's contact, then applies it to the phone book
 * through RingtoneStore.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * A row of the ringtone choice dialog (0): the chosen file becomes the buddy's ringtone.
 */
public class RingtoneItemListener implements AdapterView.OnItemClickListener {
	private final ViewBuddyActivity activity;
	private final ArrayList<?> paths;

	public RingtoneItemListener(ViewBuddyActivity activity, ArrayList<?> paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(0);
		Buddy buddy = ViewBuddyActivity.getBuddy(activity);
		// With no buddy the choice is dropped, though the dialog is already closed.
		if (buddy != null) {
			// The position indexes the paths given at construction, so position 2 picks
			// paths.get(2). The type is not set here, so applyRingtone uses this URI only if the
			// stored type is already the phone type.
			RingtoneStore.setRingtoneUri(buddy.getContactId(), android.net.Uri.parse(String.valueOf(paths.get(position))));
			RingtoneStore.applyRingtone(buddy.getContactId());
		}
	}
}
