/*
 * Runnable that shows a sent thumbnail image message. It stops the composing timer, appends the
 * message to the adapter and redraws it, then clears the text input and refreshes the draft media
 * cache for the contact. It touches views, so it must run on the UI thread.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImMessageAddRunnable implements Runnable {
    final IMActivity activity;
    final ThumbnailImageMessage message;

    public ImMessageAddRunnable(IMActivity activity, ThumbnailImageMessage message) {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        IMActivity.cancelComposingTimerOf(activity);
        activity.messageAdapter.addItem(message);
        activity.messageAdapter.notifyDataSetChanged();

        // refresh editor
        activity.messageInput.getEditableText().clear();
        ImDraftStore.refreshMediaCache(activity.contactId);
    }

}
