/*
 * On each click, fetches the conversation for the activity's contactId and calls the adapter's
 * toggleSelection with fromView and toView cast to ImageView and the message's conversation id.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class SharedImageClickListener5 implements View.OnClickListener {

    final MessageListAdapter adapter;

    final View fromView;

    final View toView;

    final ChatMessage message;

    SharedImageClickListener5(MessageListAdapter adapter, View view1, View view2, ChatMessage chatmessage) {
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
