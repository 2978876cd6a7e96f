/*
 * UI-thread half of chat loading. It builds a new adapter, fills it with the conversation's
 * messages, wires up the list view and then wakes the threads waiting on notifyLock. When
 * ImHistoryStore.loading is set, it uses the activity's own message list, or the stored session's
 * list if that is empty. Otherwise it loads history from storage for the active account. If a live
 * session exists, it marks that session read and uses its messages instead.
 */
package unnamed;

import android.support.v4.app.ActivityCompat;
import android.widget.ListView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

class ChatLoadUiTask implements Runnable {
	final ChatLoader loader;
	ChatLoadUiTask(ChatLoader l) {
		loader = l;
	}
	@Override
	public void run() {
		loader.activity.contactId = loader.activity.getContactId();
		
		loader.activity.messageAdapter = new MessageListAdapter(
				loader.activity, loader.activity.isGroupChat());
		ArrayList<ChatMessage> sessionMessages = null;
		if (loader.activity.contactId != null) {
			if (ImHistoryStore.loading) {
				sessionMessages = loader.activity.getMessageList();
				if (sessionMessages.size() <= 0) {
					Conversation s = (Conversation) ImManager.sessions
							.get(loader.activity.contactId);
					if (s == null) {
						sessionMessages = sessionMessages;
					} else {
						sessionMessages = s.getMessages();
					}
				}
			} else {
				// The active account id is stored in pendingMessageText and passed with the
				// contact id to the history load.
				loader.activity.pendingMessageText = AccountManager.getActiveAccountId();
				
				sessionMessages = ImManager
						.prepareItemList(ImHistoryStore
								.loadSessionMessages(loader.activity.pendingMessageText, loader.activity.contactId));

				if (ImManager.sessions.containsKey(loader.activity.contactId)
						&& ImManager.sessions.get(loader.activity.contactId) != null) {
					sessionMessages = ImManager
							.setSessionRead(loader.activity.contactId).getMessages();
				}
			}
		}
		if (sessionMessages != null) {
			for (int i = 0; i < sessionMessages.size(); i++) {
				ChatMessage readMessage = sessionMessages.get(i);
				loader.activity.messageAdapter.addItem(readMessage);
			}
		}
		
		
		loader.activity.messageList.setAdapter(loader.activity.messageAdapter);
		
		// Selects the last row so the newest message is in view. An empty list gives position -1.
		loader.activity.messageList.setSelection(loader.activity.messageList.getCount() - 1);
		loader.activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		loader.activity.messageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		loader.activity.messageList.setItemsCanFocus(false);
		loader.activity.messageList.setFocusable(true);
		loader.activity.messageList.setClickable(true);
		
		loader.activity.messageList.setOnItemClickListener(IMActivity
				.getItemClickListener(loader.activity));
		loader.activity.messageList.setOnItemLongClickListener(IMActivity
				.getItemLongClickListener(loader.activity));
		loader.activity.messageList.setLongClickable(true);
		loader.activity.messageList.setOnLongClickListener(IMActivity
				.getMessageLongClickListener(loader.activity));

		ActivityCompat.invalidateOptionsMenu(loader.activity);
		IMActivity.setSendEnabled(loader.activity,true);
		IMActivity.cancelPendingMessagesOf(loader.activity);
		
		// notifyAll may only be called while holding notifyLock, otherwise Java throws
		// IllegalMonitorStateException.
		synchronized(loader.activity.notifyLock) {
			loader.activity.notifyLock.notifyAll();
		}
	}
}
