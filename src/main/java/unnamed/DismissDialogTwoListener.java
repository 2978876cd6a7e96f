/*
 * Click handler that removes the ShowMediaActivity dialog with id 2, so a later showDialog(2)
 * builds it afresh.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class DismissDialogTwoListener implements View.OnClickListener{
	final ShowMediaActivity activity;

	public DismissDialogTwoListener(ShowMediaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.removeDialog(2);
	}
}
