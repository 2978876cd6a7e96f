/*
 * Confirming location prompt 18 drops the prompt and then opens the location settings through the
 * chat screen.
 */
package unnamed;

import android.content.DialogInterface;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Location settings on the location prompt (18).
 */
public class IMConfirmListener implements DialogInterface.OnClickListener {
	final IMActivity activity;
	public IMConfirmListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The prompt is removed, not only dismissed, so it is built again the next time it is
		// shown.
		activity.removeDialog(18);
		IMActivity.openLocationSettingsOf(activity);
	}

}
