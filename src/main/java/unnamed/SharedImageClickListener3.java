/*
 * Toggles a row's selection through the adapter. The conversation is fetched again for each click,
 * and fromView and toView are cast to ImageView when the click arrives, not when the listener is
 * built.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class SharedImageClickListener3 implements View.OnClickListener {

    final MessageListAdapter adapter;

    final View fromView;

    final View toView;

    final ChatMessage message;

    SharedImageClickListener3(MessageListAdapter adapter, View view, View view2, ChatMessage chatmessage) {
        this.adapter = adapter;
        fromView = view;
        toView = view2;
        message = chatmessage;
    }

    @Override
    public void onClick(View view) {
        Conversation conversation = ImManager.getSession(this.adapter.activity.contactId);
        this.adapter.toggleSelection((ImageView)fromView, (ImageView)toView, conversation, message.getConversationId());
    }
}
