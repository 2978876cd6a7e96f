package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * OK of the platform variant of the delete dialog (1) of the call details screen: removes the
 * call from the call log and closes the screen.
 */
public class DialogPositiveListener implements DialogInterface.OnClickListener {
	private final CallDetailActivity activity;

	public DialogPositiveListener(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		deleteCall(activity);
	}

	/** Deletes the call log row the screen was opened with (its intent data), then finishes. */
	static void deleteCall(CallDetailActivity activity) {
		activity.removeDialog(1);
		Uri uri = activity.getIntent().getData();
		if (uri != null) {
			try {
				activity.getContentResolver().delete(uri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		activity.finish();
	}
}
