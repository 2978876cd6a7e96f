/*
 * Long-press handler for message rows that enters a selection mode. It hides the input panel,
 * keyboard and attachment views, and shows the status and bottom panels. It stores the selected
 * message and its conversation id, then adds that id as a participant of the contact's session
 * before refreshing the count and the list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImListLongClickListener implements AdapterView.OnItemLongClickListener {

    private final IMActivity activity;

    public ImListLongClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (activity.messageAdapter != null) {
            final ChatMessage message = (ChatMessage)activity.messageAdapter.getItem(position);
            
            // Participant status rows and group sessions can't be selected, and the event is left
            // unconsumed.
            if (message instanceof ParticipantStatusMessage || message instanceof GroupSession) {
                return false;
            }

            activity.historyCleared = true;

            activity.inputPanel.setVisibility(View.GONE);

            activity.hideSoftKeyboard();
            activity.hideAttachmentGrid();
            activity.dismissAttachmentPopup();

            activity.statusPanel.setVisibility(View.VISIBLE);
            activity.bottomPanel.setVisibility(View.VISIBLE);

            activity.selectedMessage = message;
            activity.lastItemId = message.getConversationId();

            Conversation session = ImManager.getSession(activity.contactId);
            session.addParticipant(activity.lastItemId);
            ImManager.sessions.put(activity.contactId, session);

            activity.updateMessageCount();
            activity.messageAdapter.notifyDataSetChanged();
        }
        // False is returned after a selection too, so the long press is never consumed.
        return false;
    }

}
