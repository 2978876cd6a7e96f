/*
 * View click handler that removes the activity's managed dialog 4, so the next showDialog(4)
 * builds it again.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class CloseViewListener implements View.OnClickListener {

	final IMActivity activity;

	public CloseViewListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.removeDialog(4);
	}
}
