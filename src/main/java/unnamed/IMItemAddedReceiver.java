package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Receives the item-added event that notifyItemAdded sends once an image message is built off the
 * main thread, and shows the item when it belongs to this chat.
 */
public class IMItemAddedReceiver extends BroadcastReceiver {
	final IMActivity activity;
	public IMItemAddedReceiver(IMActivity a) {
		activity = a;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ChatMessage item = IMActivity.pendingMessage;
		if (item == null) {
			return;
		}
		String chatId = IMActivity.lastContactId;
		if (chatId == null || chatId.equalsIgnoreCase(activity.contactId)) {
			IMActivity.pendingMessage = null;
			IMActivity.sendMessageItemOf(activity, item);
		}
	}

}
