/*
 * Adapts an AlertDialog item click to RingtoneItemListener, so both dialog variants apply the
 * choice through one path.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.buddies.ViewBuddyActivity;

/**
 * An item of the platform variant of the ringtone choice dialog (0).
 */
public class RingtoneItemDialogListener implements DialogInterface.OnClickListener {
	private final ViewBuddyActivity activity;
	private final ArrayList<?> paths;

	public RingtoneItemDialogListener(ViewBuddyActivity activity, ArrayList<?> paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The item index is passed as both position and id; parent and view are null because only
		// the position is read.
		new RingtoneItemListener(activity, paths).onItemClick(null, null, which, which);
	}
}
