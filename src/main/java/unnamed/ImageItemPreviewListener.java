/*
 * On click, fetches the session for the activity's contact and asks the adapter to toggle this
 * message's selection. The call passes the row's two image views and the message's conversation
 * id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class ImageItemPreviewListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final View firstView;
    final View secondView;
    final ChatMessage message;

    ImageItemPreviewListener(MessageListAdapter adapter, View fview, View sview, ChatMessage message) {
        this.adapter = adapter;
        this.firstView = fview;
        this.secondView = sview;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        Conversation conversation = ImManager.getSession(adapter.activity.contactId);
        // A ClassCastException arises here if either stored view is not an ImageView.
        adapter.toggleSelection((ImageView)firstView, (ImageView)secondView, conversation, message.getConversationId());
    }
}
