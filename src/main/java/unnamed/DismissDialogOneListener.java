/*
 * Click handler that removes the ShowMediaActivity dialog with id 1, so a later showDialog(1)
 * builds it afresh.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class DismissDialogOneListener implements View.OnClickListener{
	final ShowMediaActivity activity;

	public DismissDialogOneListener(ShowMediaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.removeDialog(1);
	}
}
