/*
 * Fetches the session for the activity's contactId on every click, then passes both views, cast to
 * ImageView, to the adapter's toggleSelection along with the message's conversation id. A view of
 * another type fails there with ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

class SharedImageClickListener2 implements View.OnClickListener {

    final MessageListAdapter adapter;

    final View fromView;

    final View toView;

    final ChatMessage message;

    SharedImageClickListener2(MessageListAdapter adapter, View view1, View view2, ChatMessage chatmessage) {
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
