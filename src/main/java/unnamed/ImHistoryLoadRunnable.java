/*
 * UI-thread step posted by ImHistoryWaitRunnable once ImHistoryStore.loading is set. While
 * loading, it appends the messages of task.chatId from the current contact's session to the
 * adapter, marks them read when the app is in the foreground, and refreshes the session and list.
 * When not loading, it reloads the whole history instead. Nothing happens without an adapter.
 */
package unnamed;

import java.util.ArrayList;

class ImHistoryLoadRunnable implements Runnable {
    ImHistoryLoadRunnable(ImHistoryWaitRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.messageAdapter != null) {
            if (ImHistoryStore.loading) {
                for (int i = 0; i < task.activity.messageAdapter
                        .getCount(); i++) {
                    ChatMessage msg = (ChatMessage) task.activity.messageAdapter
                            .getItem(i);

                    // Any adapter row already in this conversation means its messages are shown,
                    // so it stops here to avoid adding them twice.
                    if (msg.getConversationId().equalsIgnoreCase(task.chatId)) {
                        return;
                    }
                }

                Conversation session = (Conversation) ImManager.sessions
                        .get(task.activity.contactId);

                ArrayList<ChatMessage> messages = session.getMessages();
                for (int i = 0; i < messages.size(); i++) {
                    ChatMessage msg = messages.get(i);

                    if (msg.getConversationId().equalsIgnoreCase(task.chatId)) {
                        // In the background the messages are still listed but left unread.
                        if (!task.activity.isAppInBackground()) {
                            ImManager.setIMItemRead(task.chatId,
                                    task.activity.contactId);
                        }

                        task.activity.messageAdapter.addItem(msg);
                    }
                }
                AppLog.i("Test", ">> Test im history loaded displayIncomingIM 2");
                ImTaskManager.refreshSession(task.activity.getContactId());
                task.activity.messageAdapter.notifyDataSetChanged();
            } else {
                task.activity.loadHistory();
            }
        }
    }

    final ImHistoryWaitRunnable task;
}
