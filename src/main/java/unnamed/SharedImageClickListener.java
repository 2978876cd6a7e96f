/*
 * On click, looks up the conversation for the activity's contactId and asks the adapter to toggle
 * selection between fromView and toView for the message's conversation id. Both views are cast to
 * ImageView only at click time.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class SharedImageClickListener implements View.OnClickListener {

    final MessageListAdapter adapter;

    final View fromView;

    final View toView;

    final ChatMessage message;

    SharedImageClickListener(MessageListAdapter adapter, View view1, View view2, ChatMessage chatmessage) {
        this.adapter = adapter;
        fromView = view1;
        toView = view2;
        message = chatmessage;
    }

    @Override
    public void onClick(View view) {
        Conversation conversation = ImManager.getSession(this.adapter.activity.contactId);
        this.adapter.toggleSelection((ImageView)fromView, (ImageView)toView, conversation, message.getConversationId());
    }
}
