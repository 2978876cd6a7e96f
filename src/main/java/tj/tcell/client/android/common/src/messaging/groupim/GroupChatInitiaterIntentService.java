/*
 * Creates a group chat from an intent. It reads the chat id, group name, participants, sender and
 * two flags, and defaults a missing sender and group name. Participants are invited only when no
 * session exists for the chat id; a failed invite broadcasts ACTION_INIT_FAIL and stops. Otherwise
 * a ChatSession is built and stored in ImManager.sessions, and addOutgoingMessage appends an
 * outgoing GroupSession message describing the group. That message is written to history, and
 * success is broadcast. The conversation must be in the map before addOutgoingMessage runs,
 * because that method reads it back by chat id.
 */
package tj.tcell.client.android.common.src.messaging.groupim;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.ChatSession;
import unnamed.GroupInfoActions;
import unnamed.GroupSession;
import unnamed.Utils;
import unnamed.ImHistoryStore;
import unnamed.ImManager;
import unnamed.Direction;
import unnamed.StringIds;

public class GroupChatInitiaterIntentService extends IntentService {
    
    public GroupChatInitiaterIntentService() {
        super("GroupChatInitiaterIntentService");
    }
    private String chatId;
    private String groupName;
    private boolean thenAccept;
    private boolean isSyncSession;
    private String sender;
    private ArrayList participants;
    
    @Override
    protected void onHandleIntent(Intent i) {
        // A null intent is ignored.
        if (i != null) {
            chatId = i.getExtras().getString("com.argela.tcell.chatId");
            groupName = i.getExtras().getString("com.argela.tcell.groupName");
            participants = i.getExtras().getStringArrayList("com.argela.tcell.participants");
            thenAccept = i.getExtras().getBoolean("com.argela.tcell.thenAccept");
            isSyncSession = i.getExtras().getBoolean("com.argela.tcell.isSyncSession");
            sender = i.getExtras().getString("com.argela.tcell.sender");
            
            
            // A null sender becomes empty so GroupSession never receives null.
            if (sender == null) {
                sender = "";
            }
            
            ChatSession conversation;

            
            // A null or empty name is replaced by the default group name resource.
            if (TextUtils.isEmpty(groupName)) {
                groupName = AppConfig.context.getResources().getString(StringIds.defaultGroupName);
            }
            
            if (GroupInfoActions.countActiveGroups() >= 10) {
                // the session limit is not enforced here
            }
            
            if (!GroupInfoActions.hasSession(chatId)) {
                // A nonzero status broadcasts ACTION_INIT_FAIL and returns before anything is
                // stored.
                int status = GroupInfoActions.inviteParticipants(participants, groupName, chatId, "");
                
                if (status != 0) {
                    Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_INIT_FAIL, chatId);
                    return;
                }
                
                conversation = new ChatSession(participants, chatId, "", groupName, isSyncSession);
            } else {
                // Both branches build the same ChatSession.
                conversation = new ChatSession(participants, chatId, "", groupName, isSyncSession);
            }
            
            if (thenAccept) {
                // When thenAccept is set, the session is released after the conversation is built.
                GroupInfoActions.releaseSession(chatId);
            }
            
            // store the session in memory right away
            conversation.setMessages(new ArrayList());
            // Must precede addOutgoingMessage, which looks the conversation up by chatId; without
            // it, that lookup would return null.
            ImManager.sessions.put(chatId, conversation);
            GroupSession msg = addOutgoingMessage();
            // The message is persisted after the in-memory session has been updated.
            ImHistoryStore.insertMessage(msg);
            
            Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_INIT_SUCCESS, chatId);
        }
    }
    
    /**
     * Adds the outgoing message describing the new group to the session and returns it.
     */
    private GroupSession addOutgoingMessage() {
        // Relies on the caller having stored the session with an empty message list, so both
        // lookups are non-null.
        ChatSession conv = (ChatSession) ImManager.sessions.get(chatId);
        ArrayList list = conv.getMessages();
        // The message body is the joined participant list.
        String messageData = ChatSession.joinStrings(participants);
        
        GroupSession msg = new GroupSession(messageData, groupName, chatId, sender, Direction.OUTGOING, isSyncSession);
        
        long now = System.currentTimeMillis();
        String uri = conv.getChatId();
        // The notification check for this chat at the current time decides the message's sent
        // flag.
        boolean recipient = ImManager.shouldSendNotification(uri, now);
        
        msg.setSent(recipient);
        
        list.add(msg);
        conv.setPreview(msg.getType(), msg.getBody());
        // Start and end time are both now, since the session was just created.
        conv.setStartTime(now);
        conv.setEndTime(now);
        
        conv.setMessages(list);
        ImManager.sessions.put(chatId, conv);
        
        return msg;
    }
}
