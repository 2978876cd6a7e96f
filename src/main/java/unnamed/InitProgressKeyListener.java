package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Keys of the progress dialog 0: all are consumed, so Back cannot close it while the avatar is
 * being deleted.
 */
public class InitProgressKeyListener implements DialogInterface.OnKeyListener {
	final UserProfileActivity activity;

	public InitProgressKeyListener(UserProfileActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
