/*
 * Handles a choice in the message options menu by matching the chosen label, ignoring case,
 * against the localized clear chat, forward and copy labels, and acts on activity.selectedMessage.
 * Dialog 5 is removed after every choice.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class MessageOptionsListener implements DialogInterface.OnClickListener {

	final IMActivity activity;
	/**
	 * items holds the labels in menu order, and the clicked index is looked up here. Actions
	 * depend on the label text, not on the position.
	 */
	final String[] items;

	public MessageOptionsListener(IMActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (items[item].equalsIgnoreCase(activity.getString(StringIds.clearChatLabel))) {
			// Clear chat does nothing while the activity is finishing. Otherwise dialog 4 is
			// removed and then shown, so it is built fresh.
			if (!activity.isFinishing()) {
				activity.removeDialog(4);
				activity.showDialog(4);
			}
		} else if (items[item].equalsIgnoreCase(activity.getString(StringIds.forwardLabel))) {
			Intent intent = new Intent(activity, ForwardIMActivity.class);
			// Forward sends the selected message's conversation id and the current contact id to
			// ForwardIMActivity as extras under fixed keys.
			intent.putExtra("com.argela.tcell_FORWADED_ITEM_MSGID_KEY",
					activity.selectedMessage.getConversationId());
			intent.putExtra("com.argela.tcell_FORWADED_ITEM_REMOTE_URI_KEY", activity.contactId);
			activity.startActivity(intent);

		}

		else if (items[item].equalsIgnoreCase(activity.getString(StringIds.copyLabel))) {
			// Only plain text is placed on the system clipboard.
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Activity.CLIPBOARD_SERVICE);

			if (activity.selectedMessage instanceof ThumbnailImageMessage) {
				// For an image, the message id is copied. An incoming image must be COMPLETED, or
				// a not-downloaded toast is shown instead; an outgoing image is copied whatever
				// its status.
				if (activity.selectedMessage.getDirection() == Direction.INCOMING) {
					if (activity.selectedMessage.getStatus() == MessageStatus.COMPLETED) {
						clipboard
								.setText(((ThumbnailImageMessage) activity.selectedMessage).getMessageId());
						Toast.makeText(activity.appContext, StringIds.copiedToast,
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(activity.getApplicationContext(),
								activity.getResources().getString(StringIds.notDownloadedYet),
								Toast.LENGTH_SHORT).show();

				} else {
					clipboard.setText(((ThumbnailImageMessage) activity.selectedMessage).getMessageId());
					Toast.makeText(activity.appContext, StringIds.copiedToast,
							Toast.LENGTH_SHORT).show();
				}

			} else if (activity.selectedMessage instanceof FileTransfer) {
				// File transfers follow the same incoming-must-be-COMPLETED rule, and the copied
				// text is their message id.
				if (activity.selectedMessage.getDirection() == Direction.INCOMING) {
					if (activity.selectedMessage.getStatus() == MessageStatus.COMPLETED) {
						clipboard.setText(((FileTransfer) activity.selectedMessage)
								.getMessageId());
						Toast.makeText(activity.appContext, StringIds.copiedToast,
								Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(activity.getApplicationContext(),
								activity.getResources().getString(StringIds.notDownloadedYet),
								Toast.LENGTH_SHORT).show();

				} else {
					clipboard.setText(((FileTransfer) activity.selectedMessage).getMessageId());
					Toast.makeText(activity.appContext, StringIds.copiedToast,
							Toast.LENGTH_SHORT).show();
				}

			} else if (activity.selectedMessage instanceof LocationMessage) {

				// Location messages copy their body text.
				clipboard.setText(((LocationMessage) activity.selectedMessage).getBody());
				Toast.makeText(activity.appContext, StringIds.copiedToast, Toast.LENGTH_SHORT)
						.show();

			} else {
				// Every other message type copies getBody().
				clipboard.setText(activity.selectedMessage.getBody());
				Toast.makeText(activity.appContext, StringIds.copiedToast, Toast.LENGTH_SHORT)
						.show();
			}
		}

		// Dialog 5 is removed for any choice, even one that matches no label, so it is rebuilt on
		// the next show.
		activity.removeDialog(5);
	}
}
