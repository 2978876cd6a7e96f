package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Keys of the progress dialog 1: all are consumed, so Back cannot close it while the profile
 * loads.
 */
public class AvatarProgressKeyListener implements DialogInterface.OnKeyListener {
	final UserProfileActivity activity;

	public AvatarProgressKeyListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
