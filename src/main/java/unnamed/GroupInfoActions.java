/*
 * Coordinates group chats between the in-memory session map ImManager.sessions, keyed by chat id,
 * and the pjsua native messaging layer. Outgoing actions build recipient lists from stored
 * members, pass them to pjsua calls, and report results as broadcasts named by the action
 * constants below. The ImSessionListener callbacks look up the ChatSession by chat id, create one
 * when a message arrives for an unknown group, and rebuild membership, status entries and previews
 * when conference info arrives. Sending methods first check that a native session exists and is
 * registered; when none exists they re-invite the stored members instead of sending. Session
 * changes are written to ImHistoryStore as well as to the map.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.pjsip.pjsua.imdn_message_type;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjrcs_messaging_session_common;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_msg_data;
import org.pjsip.pjsua.recipient_data;

import tj.tcell.client.android.common.src.messaging.groupim.GroupChatInitiaterIntentService;

public class GroupInfoActions implements ImSessionListener{

	/**
	 * Every action name is prefixed with AppConfig.appTitle, so receivers match on the full
	 * prefixed string and not on the suffix alone.
	 */
	public static final String ACTION_INIT_SUCCESS = AppConfig.appTitle + "_GROUP_IM_INIT_SUCCESS";
	public static final String ACTION_INIT_FAIL = AppConfig.appTitle + "_GROUP_IM_INIT_FAIL";
	public static final String ACTION_INFO_UPDATED_SUCCESS = AppConfig.appTitle + "_GROUP_IM_INFO_UPDATED_SUCCESS";
	public static final String ACTION_INFO_UPDATED_FAIL = AppConfig.appTitle + "_GROUP_IM_INFO_UPDATED_FAIL";
	
	public static final String ACTION_LEAVE_SUCCESS = AppConfig.appTitle + "_GROUP_IM_LEAVE_SUCCESS";
	public static final String ACTION_LEAVE_FAIL = AppConfig.appTitle + "_GROUP_IM_LEAVE_fAIL";
	public static final String ACTION_DELETE_AND_LEAVE_SUCCESS = AppConfig.appTitle + "_GROUP_IM_DELETE_AND_LEAVE_SUCCESS";
	public static final String ACTION_DELETE_AND_LEAVE_FAIL = AppConfig.appTitle + "_GROUP_IM_DELETE_AND_LEAVE_FAIL";
	public static final String ACTION_ADD_PART_SUCCESS = AppConfig.appTitle + "_GROUP_IM_ADD_PART_SUCCESS";
	public static final String ACTION_ADD_PART_FAIL = AppConfig.appTitle + "_GROUP_IM_ADD_PART_FAIL";
	public static final String ACTION_SESSION_CLOSED = AppConfig.appTitle + "_GROUP_IM_SESSION_CLOSED";
	public static final String ACTION_DISABLE_NOTIF_SUCCESS = AppConfig.appTitle + "_GROUP_IM_DISABLE_NOTIF_SUCCESS";
	public static final String ACTION_DISABLE_NOTIF_FAIL = AppConfig.appTitle + "_GROUP_IM_DISABLE_NOTIF_FAIL";
	public static final String ACTION_CHANGE_NAME_SUCCESS = AppConfig.appTitle + "_GROUP_IM_CHANGE_NAME_SUCCESS";
	public static final String ACTION_CHANGE_NAME_FAIL = AppConfig.appTitle + "_GROUP_IM_CHANGE_NAME_FAIL";

	/**
	 * Set by sendContributionInfo on each call; sendContributionInfo reads lastContributionId back
	 * to look up the session it re-invites.
	 */
	public static String lastContributionId = "";
	public static String lastSubject = "";
	

	private static GroupInfoActions INSTANCE = null;
public static Object LOCK = new Object();

	private GroupInfoActions(){}

	/**
	 * Lazily creates the single instance on first use; onCpimMessage also goes through this to
	 * call addParticipants.
	 */
	public static GroupInfoActions getInstance(){
		if(INSTANCE == null){
			INSTANCE = new GroupInfoActions();
		}
		return INSTANCE;
	}

	/**
	 * Counts the sessions in the shared map whose isBlocked() returns true; the cast assumes every
	 * value in the map is a Conversation.
	 */
	public static int countActiveGroups(){
		int result = 0;
		for(Conversation chatSession : (Collection<Conversation>) ImManager.sessions.values()){
			if(chatSession.isBlocked()){
				result ++;	
			}
		}
		return result;
	}

	/**
	 * Looks up the native session for the chat id and compares a value derived from it with
	 * pjsua.h; isSessionReady calls this only after hasSession has succeeded.
	 */
	public static boolean isRegistered(String chatId) {
		return pjsua.a(pjsua.i(pjsua.pj_str_copy(chatId))) == pjsua.h;
	}

	/**
	 * A chat has a native session exactly when this lookup returns non-null; every send path
	 * branches on this to decide between sending and re-inviting.
	 */
	public static boolean hasSession(String chatId) {
		return pjsua.i(pjsua.pj_str_copy(chatId)) != null;
	}

	/**
	 * The short-circuit means isRegistered never runs for a chat id that has no native session.
	 */
	public static boolean isSessionReady(String chatId) {
		return hasSession(chatId) && isRegistered(chatId);
	}

	/**
	 * Hands the work to GroupChatInitiaterIntentService by packing all arguments into the intent's
	 * extras; selectedMessage is stored under the sender key and showNotification under the accept
	 * key. onFileMessage calls this with showNotification set to true.
	 */
	public static void startGroupChatInit(ArrayList participants, String subject, String chatId, String selectedMessage, boolean showNotification, boolean isSyncSession){
		Intent i = new Intent(AppConfig.context, GroupChatInitiaterIntentService.class);
		Bundle extras = new Bundle();
		extras.putString("com.argela.tcell.chatId", chatId);
		extras.putString("com.argela.tcell.groupName", subject);
		extras.putStringArrayList("com.argela.tcell.participants", participants);
		extras.putString("com.argela.tcell.sender", selectedMessage);
		extras.putBoolean("com.argela.tcell.thenAccept", showNotification);
		extras.putBoolean("com.argela.tcell.isSyncSession", isSyncSession);
		i.putExtras(extras);
		AppConfig.context.startService(i);
	}

	/**
	 * Builds a native recipient list from the given participants and passes it, with the preferred
	 * URI, conference id and optional focus URI, to pjsua.a, returning that call's result. It
	 * returns -1 only when building the initial list throws a NullPointerException.
	 */
	public static int inviteParticipants(List participants, String prefferedUri, String focusUri, String conferenceId) {
		recipient_data customConferenceParticipants;
		try {
			customConferenceParticipants = pjsua.a(pjsua.o().b(), null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return -1;
		}
		// Each participant is normalized with Utils.normalizeContactUri before it is appended, and
		// it is appended only while pjsua.o().b() is non-null, so participants can be skipped
		// without any error.
		for (int i = 0; i < participants.size(); i++) {
			String item = Utils.normalizeContactUri((String) participants.get(i));
			if(pjsua.o().b() != null){
				pjsua.a(pjsua.o().b(), customConferenceParticipants, pjsua.pj_str_copy(item)); 
			}
		}

		pj_str_t referTo = new pj_str_t();
		String preText = "";
		// With an empty focusUri the refer-to argument stays a freshly constructed pj_str_t
		// instead of a copied string.
		if (!focusUri.isEmpty()) {
			referTo = pjsua.pj_str_copy(focusUri);
		}
		int result = pjsua.a(customConferenceParticipants, pjsua.pj_str_copy(preText), pjsua.pj_str_copy(prefferedUri), pjsua.pj_str_copy(conferenceId), referTo);
		return result;
	}

	@Override
	public void onDelivered(String headers) {
		ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(headers);
		if (groupChatSession != null) {
			if (groupChatSession.isReady()) {
				Utils.sendImBroadcastWithContact(ACTION_DELETE_AND_LEAVE_FAIL, headers);
				groupChatSession.setReady(false);
			}else if(groupChatSession.isFlagged()){
				Utils.sendImBroadcastWithContact(ACTION_ADD_PART_FAIL, headers);
				groupChatSession.setExtras(new ArrayList<String>());
				groupChatSession.setFlagged(false);
			}
			groupChatSession.reloadChat();
		}
		//reset flags
		for(Conversation chatSession : (Collection<Conversation>) ImManager.sessions.values()){
			if(chatSession.isFlagged()){
				chatSession.setExtras(new ArrayList<String>());
				chatSession.setFlagged(false);
			}
		}
	}

	@Override
	public void onSessionMessage(pjrcs_messaging_session_common retrc, String str, String chatId, String messageId, String contentType, pj_str_t body, HashMap participants, String to, String from, String subject, String subject2, int errorCode, long timestamp) {
		String decodedBody = Utils.pjStrToUtf8String(body);
		if(!BuddyManager.hasDisplayName(str)){
			ChatSession session = (ChatSession) ImManager.sessions.get(chatId);
			if(session != null){
				if(MediaUtils.isTextType(contentType)){
					session.onIncomingText(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}else if(MediaUtils.isMediaType(contentType)){
					session.onIncomingMedia(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}else if(MediaUtils.isLocationType(contentType)){
					session.onIncomingLocation(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}
			}else{
				// With no session for this chat id, one is created first, with every participant
				// key except the "to" address, so that the message has a session to land in.
				ArrayList<String> participantsStr = new ArrayList<String>();
				Iterator it = participants.entrySet().iterator();
				while (it.hasNext()) {
					HashMap.Entry pairs = (HashMap.Entry)it.next();
					String item = pairs.getKey().toString();
					if(!item.equals(to)){
						participantsStr.add(item);
					}
				}				
				// Arguments are passed in the order from, subject, subject2 into the subject,
				// subject2 and content parameters of createGroupSession.
				ChatSession groupChatSession = createGroupSession(participantsStr, chatId, from, subject, subject2, false, false);
				if(MediaUtils.isTextType(contentType)){
					groupChatSession.onIncomingText(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}else if(MediaUtils.isMediaType(contentType)){
					groupChatSession.onIncomingMedia(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}else if(MediaUtils.isLocationType(contentType)){
					groupChatSession.onIncomingLocation(chatId, str, Utils.urlDecode(decodedBody), messageId, false, timestamp);
				}
			}
		}

	}

	/**
	 * Registers a new ChatSession under headers, then appends and persists an opening GroupSession
	 * item and broadcasts ACTION_INIT_SUCCESS. An empty or null subject2 is replaced by the
	 * DEFAULT_GROUP_SUBJECT string before the session is built.
	 */
	public ChatSession createGroupSession(ArrayList participants, String headers, String subject, String subject2, String content, boolean openAndConnect, boolean isSyncSession){ 
		if (TextUtils.isEmpty(subject2)) {
			subject2 = AppConfig.context.getResources().getString(StringIds.DEFAULT_GROUP_SUBJECT);
		}
		ChatSession session = new ChatSession(participants, headers, subject, subject2, isSyncSession);
		session.setMessages(new ArrayList<ChatMessage>());
		// The session must be in the map before buildOutgoingMessage runs, because that method
		// looks it up by headers and dereferences it without a null check.
		ImManager.sessions.put(headers, session);

		GroupSession openSession = buildOutgoingMessage(ChatSession.joinStrings(participants), headers, subject, subject2, content);
		ImHistoryStore.insertMessage(openSession);

		Utils.sendImBroadcastWithContact(ACTION_INIT_SUCCESS, headers);
		return session;
	}

	/**
	 * Same flow as createGroupSession, but participants arrive as one joined string, the opening
	 * item's content is the local user URI, and no default subject is substituted.
	 */
	public ChatSession createGroupSessionWithUri(String participants, String headers, String subject, String subject2, boolean openAndConnect, boolean isSyncSession){ 
		ChatSession session = new ChatSession(participants, headers, subject, subject2, isSyncSession);
		session.setMessages(new ArrayList<ChatMessage>());
		ImManager.sessions.put(headers, session);

		GroupSession openSession = buildOutgoingMessage(participants, headers, subject, subject2, Utils.getLocalUserUri());
		ImHistoryStore.insertMessage(openSession);

		Utils.sendImBroadcastWithContact(ACTION_INIT_SUCCESS, headers);
		return session;
	}
	
	/**
	 * Precondition: a ChatSession is already stored under headers. Appends a GroupSession item,
	 * sets the preview and sets both start and end time to the same current time, re-stores the
	 * session and returns the item for the caller to persist.
	 */
	private GroupSession buildOutgoingMessage(String participants, String headers, String subject, String subject2, String content) {

		final ChatSession session = (ChatSession) ImManager.sessions.get(headers);

		final ArrayList<ChatMessage> messages = session.getMessages();

		GroupSession groupSessionItem = new GroupSession(participants, subject2, headers, content, Direction.OUTGOING, session.isOutgoing());
		long now = System.currentTimeMillis();
		groupSessionItem.setRecipient(session.getOwnerId());
		// Whether this item counts as sent is decided by ImManager.shouldSendNotification for this
		// chat at this moment.
		groupSessionItem.setSent(ImManager.shouldSendNotification(session.getChatId(), now));
		messages.add(groupSessionItem);
		session.setPreview(groupSessionItem.getType(), groupSessionItem.getBody());
		session.setStartTime(now);
		session.setEndTime(now);
		session.setMessages(messages);
		ImManager.sessions.put(headers, session);
		return groupSessionItem;
	}

	@Override
	public void onGroupMessage(String headers, String chatId, String messageId, String contentType, int sipCode, long expiryValue) {
		ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(chatId);
		groupChatSession.updateDeliveryStatus(chatId, messageId, sipCode);
	}

	@Override
	public void onFileMessage(HashMap participantsMap, String chatId, String ownerId, String focusUri, String subject, String sender, long timestamp, boolean openAndConnect) {
		// Spaces are removed from the owner id before it is compared with participant keys, so
		// "sip:a b" becomes "sip:ab"; an empty owner id is left unchanged.
		String prepStr = ownerId;
		if (!prepStr.isEmpty()) {
			prepStr = prepStr.trim().replace(" ", "");
		}

		ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(chatId);
		// A known group has its native session released; an unknown group is initialized through
		// the intent service, with the owner left out of the participant list.
		if (groupChatSession != null) {
			releaseSession(chatId);
		}else{
			ArrayList<String> participantsStr = new ArrayList<String>();
			Iterator it = participantsMap.entrySet().iterator();
			while (it.hasNext()) {
				HashMap.Entry pairs = (HashMap.Entry)it.next();
				String item = pairs.getKey().toString();
				if(!item.equals(prepStr)){
					participantsStr.add(item);
				}
			}
			startGroupChatInit(participantsStr, subject, chatId, sender, true, openAndConnect);
		}
	}

	@Override
	public void onError(String conferenceId, int status) {
		if(status == 0){
			Utils.sendImBroadcastWithContact(ACTION_LEAVE_SUCCESS, conferenceId);
			if (ImHistoryStore.hasHistory("im_" + AccountManager.registeredAccount + "_" + conferenceId)) {
				ImTaskManager.deleteBackgroundImage(conferenceId);
				Utils.sendImBroadcastWithContact(ACTION_DELETE_AND_LEAVE_SUCCESS, conferenceId);
			}else{
				Utils.sendImBroadcastWithContact(ACTION_DELETE_AND_LEAVE_FAIL, conferenceId);
			}
		}else{
			Utils.sendImBroadcastWithContact(ACTION_DELETE_AND_LEAVE_FAIL, conferenceId);
		}
		ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(conferenceId);
		if (groupChatSession != null) {
			groupChatSession.setReady(false);
		}
	}


	@Override
	public void onCpimMessage(final HashMap participants, String conferenceId, final String to, String str, long timestamp, String conferenceName) {
		// Advances a per-group counter: a negative value is saved as 0 and 0 is saved as 1. If
		// getGroupChatStatus returns the saved value, the first notification for a group ends at 0
		// and skips the sync and state checks, and later ones end at 1 and run both.
		int status = Utils.getGroupChatStatus(conferenceId); 
		if (status < 0) {
			Utils.saveGroupChatStatus(conferenceId, 0);
		}else if (status == 0) {
			Utils.saveGroupChatStatus(conferenceId, 1);
		}
		status = Utils.getGroupChatStatus(conferenceId);
		ChatSession session = (ChatSession) ImManager.sessions.get(conferenceId);
		if (session != null) {
			session.setOwnerId(conferenceName);
			ChatSession refreshedSession;
			// syncParticipants has to run before refreshParticipants, because the refresh clears
			// getParticipants2, and the sync diffs the incoming keys against the old contents of
			// that list.
			if (status == 1) {
				syncParticipants(session, participants, conferenceId);
			}
			refreshedSession = refreshParticipants(session, participants, to);
			if (status == 1) {
				checkParticipantStates(participants, refreshedSession, conferenceId, to);
			}
			updateMessage(refreshedSession, str);
			// After membership is refreshed, outgoing messages that are pending or failed are
			// resent through releaseSessionMessages.
			releaseSessionMessages(conferenceId);
			Utils.sendImBroadcastWithContact(ACTION_INFO_UPDATED_SUCCESS, refreshedSession.getChatId());
			// A flagged session has an add-participant request waiting for this update. It is sent
			// now, the result is compared with pjsuaConstants.g, and the request is then cleared
			// whatever the outcome.
			if (refreshedSession.isFlagged()) {
				if(getInstance().addParticipants(conferenceId, refreshedSession.getExtras()) == pjsuaConstants.g){
					Utils.sendImBroadcastWithContact(ACTION_ADD_PART_SUCCESS, refreshedSession.getChatId());
				}else{
					Utils.sendImBroadcastWithContact(ACTION_ADD_PART_FAIL, refreshedSession.getChatId());
				}
				refreshedSession.setExtras(new ArrayList<String>());
				refreshedSession.setFlagged(false);
			}
		}else{
			Utils.sendImBroadcast(ACTION_INFO_UPDATED_FAIL);
		}
	}


	/**
	 * Rewrites the session's opening GroupSession item with the new body, the session subject as
	 * sender and the owner id as recipient, then persists it. The in-memory list keeps the item at
	 * the index of the first message with the same conversation id.
	 */
	public void updateMessage(ChatSession session, String str){
		GroupSession groupSession = session.getGroupSessionItem();
		groupSession.setBody(str);
		groupSession.setSender(session.getSubject());
		groupSession.setRecipient(session.getOwnerId());
		ImHistoryStore.updateGroupSession(groupSession);
		ArrayList<ChatMessage> messages = session.getMessages();
		for (int i = 0; i < messages.size(); i++) {
			if (groupSession.getConversationId().equals(messages.get(i).getConversationId())) {
				messages.remove(groupSession);
				messages.add(i, groupSession);
				session.setMessages(messages);
				ImManager.sessions.put(session.getChatId(), session);
				break;
			}
		}
	}

	/**
	 * Rebuilds membership in place from the participant map. Every key except str becomes a
	 * member, and a key whose value equals String.valueOf(ParticipantState.CONNECTED) is also
	 * passed to addUnique. The subject is then set from the member list.
	 */
	private ChatSession refreshParticipants(ChatSession session, HashMap participants, String str){
		session.getMembers().clear();
		session.getMessages2().clear();
		session.getParticipants2().clear();
		Iterator it = participants.entrySet().iterator();
		while (it.hasNext()) {
			HashMap.Entry pairs = (HashMap.Entry)it.next();
			String item = pairs.getKey().toString();
			if(!item.equals(str)){
				session.addMember(item);
			}
			if(pairs.getValue() != null && pairs.getValue().equals(String.valueOf(ParticipantState.CONNECTED))){
				session.addUnique(item);
			}
		}
		session.setSubject(session.getMembers());
		return session;
	}

	/**
	 * Writes an ADDED status entry for each map key not in getParticipants2, and a LEFT entry for
	 * each getParticipants2 entry missing from the map keys. A participant appearing in both is
	 * untouched.
	 */
	public static void syncParticipants(ChatSession session, HashMap participants, String conferenceId){
		Iterator it = participants.keySet().iterator();
		while (it.hasNext()) {
			String item = (String) it.next();
			if(!session.getParticipants2().contains(item)){
				addStatusEntry(session, conferenceId, Participant.ADDED, item, false);
			}
		}

		for (int i = 0; i < session.getParticipants2().size(); i++) {
			if(!participants.keySet().contains(session.getParticipants2().get(i))){
				addStatusEntry(session, conferenceId, Participant.LEFT, (String) session.getParticipants2().get(i), false);
			}
		}
	}

	/**
	 * Does nothing for a session with no members. For each participant whose SIP-prefix-stripped
	 * URI is in the map, compares the last stored status with the new one through compareStatus.
	 * Result 0 adds an ADDED entry, result 2 with a LEFT state adds a LEFT entry, and result 1 is
	 * only logged.
	 */
	public void checkParticipantStates(final HashMap participants, ChatSession session, String conferenceId, final String to){
		if (session.getMembers().size() == 0) {
			return;
		}
		for (int i = 0; i < session.getParticipants2().size(); i++) {
			String usable = Utils.stripSipPrefix((String) session.getParticipants2().get(i));
			String status = ImHistoryStore.getLastGroupStatus(conferenceId, usable);
			if (participants.containsKey(usable)) {
				String newStatus = participants.get(usable).toString();
				int result = compareStatus(status, newStatus);
				if (result >= 0) {
					AppLog.i("Group", "STEP gorup cc item new result: " + result);
					Participant participant = Participant.NULL;
					if (result == 0) {
						addStatusEntry(session, conferenceId, Participant.ADDED, usable, false);
					}else if (result == 2) {
						if (newStatus.equals(ParticipantState.LEFT.toString())) {
							addStatusEntry(session, conferenceId, Participant.LEFT, usable, false);
							// This removes the entry from the caller's map and rebuilds the
							// session lists inside the loop, and the loop re-reads
							// getParticipants2().size() on each pass.
							participants.remove(usable);
							refreshParticipants(session, participants, to);
						}
					}

				}
			}
		}
	}

	/**
	 * Appends a ParticipantStatusMessage to the session, builds a readable preview from the
	 * participant's display name, re-stores the session and inserts the message into history. The
	 * isExtras argument does not affect this path.
	 */
	private static void addStatusEntry(ChatSession session, String groupChatSessionKey, Participant participant, String participantUri, boolean isExtras){
		ParticipantStatusMessage item = new ParticipantStatusMessage(groupChatSessionKey, participant, participantUri);
		ArrayList<ChatMessage> messages = (ArrayList<ChatMessage>) session.getMessages();
		if (session.getMessages() == null) {
			messages = new ArrayList<ChatMessage>();
		}else{
			messages = session.getMessages();
		}
		long now = System.currentTimeMillis();
		item.setSent(ImManager.shouldSendNotification(groupChatSessionKey, now));
		item.setRecipient(session.getOwnerId());
		messages.add(item);
		String participantName;
		// Name resolution order: the local user gets the YOU_LABEL string, then a known buddy's
		// contact display name or profile name, then the user part of an address. For example,
		// "<sip:user1@host>" splits to "<sip:user1", which becomes "user1".
		if (item.getRecipientName().equals(Utils.getLocalUserUri())) {
			participantName = AppConfig.context.getResources().getString(StringIds.YOU_LABEL);
		}else{
			Buddy buddy = (Buddy) BuddyManager.buddies.get(participantUri);
			if(buddy != null){
				Contact group = buddy.getContact();
				if(group != null){
					participantName = group.getDisplayName();
				}else{
					participantName = buddy.getProfile().getName();
				}
			}else{
				if (item.getRecipientName().contains("@")) {
					participantName = item.getRecipientName().split("@")[0].replaceAll("<sip:", "");
				}else{
					participantName = BuddyManager.getBuddyDisplayName(item.getRecipientName());
				}
			}
		}

		String previewText = "";
		// The body is matched against Participant.ADDED or LEFT ignoring case; any other body
		// leaves the preview text empty.
		if (item.getBody().toLowerCase().equals(Participant.ADDED.toString().toLowerCase())) {
			previewText = String.format(AppConfig.context.getResources().getString(StringIds.PARTICIPANT_ADDED_FORMAT), participantName, item.getRecipient());
		}else if (item.getBody().toLowerCase().equals(Participant.LEFT.toString().toLowerCase())) {
			previewText = String.format(AppConfig.context.getResources().getString(StringIds.PARTICIPANT_LEFT_FORMAT), participantName, item.getRecipient());
		}
		session.setPreview(item.getType(), previewText);
		session.setStartTime(now);
		session.setEndTime(now);
		session.setMessages(messages);
		ImManager.sessions.put(session.getChatId(), session);
		AppLog.i("Group", "STEP group update received item added for: " + participantUri);
		ImHistoryStore.insertMessage(item);
	}

	/**
	 * Returns 2 when there is no earlier status. It returns 0 when a LEFT participant is now
	 * CONNECTED, and 1 when an ADDED participant is now DISCONNECTED or LEFT. It returns -1
	 * otherwise, for example when an ADDED participant is CONNECTED again.
	 */
	public static int compareStatus(String oldResult, String newResult){
		int result = -1;
		if (oldResult == null) {
			result = 2;
		}else if (newResult.equals(ParticipantState.CONNECTED.toString())) {
			if (oldResult.equals(Participant.LEFT.toString())) {
				result = 0;
			}
		}else if (newResult.equals(ParticipantState.DISCONNECTED.toString()) || newResult.equals(ParticipantState.LEFT.toString())) {//participant has left or is disconnected
			if (oldResult.equals(Participant.ADDED.toString())) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * The location is sent only when the native session exists and is registered. Without a native
	 * session, the members are re-invited and this location is not sent. With a session that is
	 * not registered, nothing happens.
	 */
	public void sendLocation(LocationMessage locationItem){
		String chatId = locationItem.getContactName();
		AppLog.i("Location", "STEP location group chat id: " + chatId);
		if (!isSessionReady(chatId)) {
			if (!hasSession(chatId)) {
				AppLog.i("Group", "STEP group chat send text msg session re-initiaded for: " + chatId);
				ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(chatId);
				inviteParticipants(groupChatSession.getMembers(), groupChatSession.getOwnerId(), chatId, groupChatSession.getSessionId());
			}
		}else{
			int result = pjsua.a(pjsua.pj_str_copy(locationItem.getContactName()), pjsua.pj_str_copy(locationItem.toXml()), pjsua.pj_str_copy("application/vnd.gsma.rcspushlocation+xml"), pjsua.pj_str_copy(locationItem.getConversationId()), 0);

			// Any result other than pjsuaConstants.g marks the message failed, and only when its
			// conversation resolves to a ChatSession.
			if (result != pjsuaConstants.g) {
				AppLog.i("Location", "STEP location group chat send status: " + result);
				Conversation session = ImManager.getSession(locationItem.getConversationId()); 
				if (session != null) {
					if (session instanceof ChatSession) {
						ChatSession status = (ChatSession) session;
						status.failMessage(locationItem);
					}
				}
			}
		}
	}
	
	/**
	 * Returns -1 without sending when the session is not ready, after re-inviting the members when
	 * no native session exists. Otherwise it returns the native send result.
	 */
	public int sendImage(String chatId, String pFileUri, String pFileContent){
		int result = -1;
		AppLog.i("Location", "STEP image group chat id: " + chatId);
		AppLog.i("Location", "STEP image group chat content: " + pFileUri);
		if (!isSessionReady(chatId)) {
			if (!hasSession(chatId)) {
				AppLog.i("Group", "STEP group chat send text msg session re-initiaded for: " + chatId);
				ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(chatId);
				inviteParticipants(groupChatSession.getMembers(), groupChatSession.getOwnerId(), chatId, groupChatSession.getSessionId());
			}
		}else{
			result = pjsua.a(pjsua.pj_str_copy(chatId), pjsua.pj_str_copy(pFileUri), pjsua.pj_str_copy("application/vnd.gsma.rcs-ft-http+xml"), pjsua.pj_str_copy(pFileContent), 0);
		}
		return result;
	}

	/**
	 * Sends a conference-info update with a Contribution-ID header to
	 * AppConfig.disableNotificationsUri, with focusUri as the body. Failure broadcasts
	 * ACTION_CHANGE_NAME_FAIL; success only re-invites the members when no native session exists.
	 */
	public void sendContributionInfo(String str, String focusUri, String focusUri2){
		Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null) {
			int accId = currentAccount.getAccountId();
			String prefferedUri = AppConfig.disableNotificationsUri;
			lastContributionId = str;
			lastSubject = focusUri2;
			int result;
			pjsua_msg_data msgData = new pjsua_msg_data();
			pjsua.msg_data_init(msgData);
			Object[] x = {Utils.addCustomHeader(msgData, "Contribution-ID", str)};
			result = pjsua.im_send2(accId, pjsua.pj_str_copy(prefferedUri), pjsua.pj_str_copy("application/conference-info-update+xml"), pjsua.pj_str_copy(focusUri), msgData, 100);
			x[0] = null;
			if (result != 0) {
				Utils.sendImBroadcastWithContact(ACTION_CHANGE_NAME_FAIL, str);
			}else{
				if (!hasSession(lastContributionId)) {
					ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(lastContributionId);
					inviteParticipants(groupChatSession.getMembers(), groupChatSession.getOwnerId(), str, groupChatSession.getSessionId());
				}
			}
		}else{
			Utils.sendImBroadcastWithContact(ACTION_CHANGE_NAME_FAIL, str);
		}

	}


	/**
	 * Sends notificationStr as plain text to AppConfig.disableNotificationsUri. On success it
	 * toggles the stored mute setting: "unmute" becomes "mute", and any other value, including
	 * none, becomes "unmute".
	 */
	public void muteNotifications(String remoteUri, String notificationStr){
		String prefferedUri;
		int result = -1;
		Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null) {
			prefferedUri = AppConfig.disableNotificationsUri;
			int accId = currentAccount.getAccountId();
			LogFactory.log("****** mute content *******");
			LogFactory.log(notificationStr);
			result = pjsua.im_send2(accId, pjsua.pj_str_copy(prefferedUri), pjsua.pj_str_copy("text/plain"), pjsua.pj_str_copy(notificationStr), null, 0);
			if (result != 0) {
				Utils.sendImBroadcastWithContact(ACTION_DISABLE_NOTIF_FAIL, remoteUri);
			}else{
				String muteValue = ImTaskManager.getMuteSetting("muteValue", remoteUri);
				if (muteValue != null && muteValue.equals("unmute")) {				
					ImTaskManager.setMuteSetting(remoteUri, "muteValue", "mute");
				}else{	
					ImTaskManager.setMuteSetting(remoteUri, "muteValue", "unmute");
				}
				Utils.sendImBroadcastWithContact(ACTION_DISABLE_NOTIF_SUCCESS, remoteUri);
			}

		}else{
			Utils.sendImBroadcastWithContact(ACTION_DISABLE_NOTIF_FAIL, remoteUri);
		}
	}

	/**
	 * Follows the same ready check as sendLocation: str2 is sent with str as the message id only
	 * when the session is ready, and otherwise the message is not sent.
	 */
	public void sendTextMessage(String headers, String str, String str2){
		if (!isSessionReady(headers)) {
			if (!hasSession(headers)) {
				ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(headers);
				AppLog.i("Group", "STEP group chat send text msg session re-initiaded for: " + headers + " with " + groupChatSession.getMembers());
				AppLog.i("Group", "STEP group chat send text msg session re-initiaded for: " + groupChatSession.getSessionId());
				inviteParticipants(groupChatSession.getMembers(), groupChatSession.getOwnerId(), headers, groupChatSession.getSessionId());
			}
		}else{
			int result = pjsua.a(pjsua.pj_str_copy(headers), pjsua.pj_str_copy(str2), pjsua.pj_str_copy("text/plain; charset=utf-8"), pjsua.pj_str_copy(str), 0);
			AppLog.i("Group", "STEP group send text msg: " + result);
		}
	}

	/**
	 * Builds a recipient list from the session's members and passes it, with the owner id, session
	 * id and conference id, to pjsua.b, returning that result. A conference id with no stored
	 * session gives -1 without any native call.
	 */
	public int leaveGroup(String pConfId){
		ChatSession session = (ChatSession) ImManager.sessions.get(pConfId);
		if(session != null){
			recipient_data customConferenceParticipants = pjsua.a(pjsua.o().b(), null);
			for (int i = 0; i < session.getMembers().size(); i++) {
				String item = Utils.normalizeContactUri(session.getMembers().get(i).toString());
				AppLog.i("Group", "STEP group chat added uri: " + item);
				if(pjsua.o().b() != null){
					pjsua.a(pjsua.o().b(), customConferenceParticipants, pjsua.pj_str_copy(item)); 
				}
			}		
			AppLog.i("Group", "STEP group chat leave focus uri: " + session.getSessionId());
			AppLog.i("Group", "STEP group chat leave group chat uri: " + session.getChatId());
			int result = pjsua.b(customConferenceParticipants, pjsua.pj_str_copy(""), pjsua.pj_str_copy(session.getOwnerId()),  pjsua.pj_str_copy(session.getSessionId()), pjsua.pj_str_copy(pConfId));
			AppLog.i("Group", "STEP group chat leave 2: " + session.getChatId());
			return result;
		}else{
			return -1;
		}
	}

	/**
	 * The URI list is copied before iterating, and each URI is normalized before it is appended.
	 * The caller compares the returned native result with pjsuaConstants.g.
	 */
	public int addParticipants(String pSubject, ArrayList pUriList){
		recipient_data customConferenceParticipants = pjsua.a(pjsua.o().b(), null);
		ArrayList<String> members = new ArrayList<String>(pUriList);
		for (int i = 0; i < members.size(); i++) {
			String item = Utils.normalizeContactUri(members.get(i).toString());
			if(pjsua.o().b() != null){
				pjsua.a(pjsua.o().b(), customConferenceParticipants, pjsua.pj_str_copy(item)); 
			}
		}		
		int result = pjsua.a(pjsua.pj_str_copy(pSubject), customConferenceParticipants);
		return result;
	}

	/**
	 * Sends the message body as UTF-8 plain text with its conversation id and ignores the result.
	 */
	public static void sendMessageToSession(ChatMessage messageItem, String chatId){
		pjsua.a(pjsua.pj_str_copy(chatId), pjsua.pj_str_copy(messageItem.getBody()), pjsua.pj_str_copy("text/plain; charset=utf-8"), pjsua.pj_str_copy(messageItem.getConversationId()), 0);
	}
	
	/**
	 * Maps "delivered" and "displayed" to the matching IMDN type; any other status is sent as
	 * PJRCS_IMDN_UNKNOWN. Without a current account, nothing is sent.
	 */
	public static void sendDeliveryReport(String headers, String uri, String messageId, String status){
		Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null) {
			imdn_message_type type = imdn_message_type.PJRCS_IMDN_UNKNOWN;
			if (status.equals("delivered")) {
				type = imdn_message_type.PJRCS_IMDN_DELIVERED;
			}else if (status.equals("displayed")) {
				type = imdn_message_type.PJRCS_IMDN_DISPLAYED;
			}
			String destUri = Utils.normalizeContactUri(uri);
			int result;
			AppLog.i("Group", "STEP deldis group chat delivery sender: " + uri + " type: " + type);
			result = pjsua.a(pjsua.pj_str_copy(messageId), pjsua.pj_str_copy(destUri), type, pjsua.pj_str_copy(headers));
			AppLog.i("Group", "STEP deldis group chat status: " + result);
		}
	}

	/**
	 * Builds a typing-event IMDN body and sends it to the chat id through im_send2; the isTyping
	 * flag does not change what is sent.
	 */
	public void sendTypingIndicator(String headers, boolean isTyping){
		Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null) {
			int accId = currentAccount.getAccountId();
			String notificationItem = ImManager.buildImdnTextMessage(ChatEventType.TYPING, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>", String.valueOf(-1), "example_tn", "text/plain; charset=utf-8");
			pj_str_t body = pjsua.pj_str_copy(notificationItem);
			pjsua.im_send2(accId, pjsua.pj_str_copy(headers), pjsua.pj_str_copy("text/plain; charset=utf-8"), body, null, -1);
		}
	}

	@Override
	public void onDeliveryFailed(String str, String headers, String contentType) {
		ChatSession groupChatSession = (ChatSession) ImManager.sessions.get(str);
		groupChatSession.handleReceipt(str, headers, contentType);
	}

	/**
	 * Resends every outgoing message, plain or with timestamp, whose status is PENDING or FAIL;
	 * messages with any other status or direction are skipped.
	 */
	public void releaseSessionMessages(String headers){
		ChatSession session = (ChatSession) ImManager.sessions.get(headers);
		ArrayList<ChatMessage> messages = session.getMessages();
		for(ChatMessage message : messages){
			if(message.getDirection() == Direction.OUTGOING || message.getDirection() == Direction.OG_WITH_TIMESTAMP){//retry
				if(message.getStatus() == MessageStatus.PENDING || message.getStatus() == MessageStatus.FAIL){
					ImManager.resendMessage(message, headers, true);
				}
			}
		}
	}

	/**
	 * Called from onFileMessage when a session already exists for the chat id.
	 */
	public static void releaseSession(String chatId){
		pjsua.j(pjsua.pj_str_copy(chatId));		
	}

}
