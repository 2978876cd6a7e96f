/*
 * Opens the options dialog that matches the current media item. A ThumbnailImageMessage gets
 * dialog 3, and any other FileTransfer gets dialog 2. Nothing happens while the activity is
 * finishing.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaOptionsClickListener implements View.OnClickListener{
	final ShowMediaActivity activity;
	
	public MediaOptionsClickListener(ShowMediaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.isFinishing()) {
			ChatMessage message = (ChatMessage) ShowMediaActivity.getMediaItems(activity).get(ShowMediaActivity.getCurrentPosition(activity));
			// The thumbnail check must come first: a ThumbnailImageMessage is also a FileTransfer,
			// so checking FileTransfer first would always pick dialog 2.
			if (message instanceof ThumbnailImageMessage){
				// Removing the dialog before showing it forces onCreateDialog to rebuild it for
				// the current item.
				activity.removeDialog(3);
				activity.showDialog(3);
			} else if (message instanceof FileTransfer){
				activity.removeDialog(2);
				activity.showDialog(2);			
			}
		}
	}
}
