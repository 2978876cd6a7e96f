/*
 * A long press on a chat row opens the activity's send-fail dialog for that message. Returning
 * true consumes the press, so no ordinary click follows.
 */
package unnamed;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

    final MessageListAdapter adapter;

    final ChatMessage message;

    ItemLongClickListener(MessageListAdapter adapter, ChatMessage chatmessage) {
        this.adapter = adapter;
        message = chatmessage;
    }

    @Override
    public boolean onLongClick(View view) {
        this.adapter.activity.showSendFailDialog(message, 6, 5);
        return true;
    }
}
