/*
 * Handles each add-participant intent on the IntentService worker thread. It reads the contact id,
 * the group flag and the added participants, then looks up the conversation. The conversation is
 * marked flagged and holds the pending participants as extras. For group chats, participants are
 * added to the live session if one exists; otherwise all members are re-invited to a new session.
 * Results are reported through success or failure broadcasts.
 */
package tj.tcell.client.android.common.src.messaging.groupim;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

import unnamed.ChatSession;
import unnamed.Conversation;
import unnamed.GroupInfoActions;
import unnamed.Utils;
import unnamed.ImManager;

public class AddParticipantToChatIntentService extends IntentService {
	private String contactId;
	private boolean isGroupChat;
	private ArrayList participants;

	public AddParticipantToChatIntentService() { super("AddParticipantToChatIntentService"); }

	@Override
	protected void onHandleIntent(Intent intent) {
		contactId = intent.getStringExtra("contactId");
		isGroupChat = intent.getBooleanExtra("isGroupChat", false);
		participants = intent.getStringArrayListExtra("participantsAdded");
		Conversation conv = ImManager.getSession(contactId);
		// With no conversation, group chats report failure while one-to-one chats return silently.
		if (conv == null) {
			if (isGroupChat)
				Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_ADD_PART_FAIL, contactId);
			return;
		}
		// The flag and extras are set before any network call. Only the existing-session path
		// clears them afterwards.
		conv.setFlagged(true);
		conv.setExtras(participants);
		if (isGroupChat) {
			ChatSession cs = (ChatSession) conv;
			if (GroupInfoActions.hasSession(contactId)) {
				int status = GroupInfoActions.getInstance().addParticipants(contactId, participants);
				// Status 0 means success; any other value is broadcast as failure.
				if (status == 0)
					Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_ADD_PART_SUCCESS, contactId);
				else
					Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_ADD_PART_FAIL, contactId);
				// Reset on both outcomes of the add.
				cs.setExtras(new ArrayList());
				cs.setFlagged(false);
			} else {
				// reinvite all participants to a new session
				int status = GroupInfoActions.getInstance().inviteParticipants(cs.getMembers(), cs.getOwnerId(), cs.getChatId(), cs.getSessionId());
				if (status != 0)
					Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_ADD_PART_FAIL, contactId);
			}

		}


	}
}
