/*
 * Click handler that passes the current item's message id and position to showItemDialog. The cast
 * requires the item to be a FileTransfer.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class SaveMediaClickListener implements View.OnClickListener{
	final ShowMediaActivity activity;

	public SaveMediaClickListener(ShowMediaActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showItemDialog(((FileTransfer) ShowMediaActivity.getMediaItems(activity).get(ShowMediaActivity.getCurrentPosition(activity))).getMessageId(),ShowMediaActivity.getCurrentPosition(activity));
	}
}
