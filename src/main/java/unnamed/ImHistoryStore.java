package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored chat history: every message of ImManager's sessions is written here, one table per
 * account and chat as MessageStore names them ("im_" + account + "_" + chat id without domain),
 * and reloadAllChats rebuilds the sessions from the tables.
 * <p>
 * A message's columns: im_id its conversation id; from_uri and to_uri the chat's key (contact or
 * group chat id) and the other party, the key being from_uri only for an incoming one-to-one
 * message; type its direction; cached_status its status; cached_unread 1 until it is read
 * (delivered); includes_date its sent flag (the date is shown above it); disp_notif_requested its
 * archived flag (the sender asked for a display report); needs_comp 1 while a video is unread;
 * participants the member list of a group message and group_name the group chat id, empty for
 * one-to-one chats.
 */
public class ImHistoryStore {

	public static final String imHistoryLoadedAction = AppConfig.appTitle + "_IM_HISTORY_LOADED_ACTION";

	/**
	 * True once reloadAllChats has put the stored history into ImManager's sessions. Threads that
	 * need the history wait on historyLock until then.
	 */
	public static boolean loading = false;
	public static Object historyLock = new Object();

	/**
	 * The sort order that reads a chat's newest messages, as many as the history reminder shows;
	 * MessageStore makes no table for a chat queried in this order.
	 */
	public static final String newestFirstLimit = MessageStore.dateOrder;

	private static final String[] INCOMING_TYPES = {
		Direction.INCOMING.toString(), Direction.IC_WITH_TIMESTAMP.toString()
	};

	private static MessageStore openStore() {
		return new MessageStore(AppConfig.context).openDatabase();
	}

	private static SQLiteDatabase database() {
		openStore();
		return MessageDbHelper.getInstance(AppConfig.context).getWritableDatabase();
	}

	private static String quote(String table) {
		if (table.startsWith("'")) {
			return table;
		}
		return "'" + table.replace("'", "''") + "'";
	}

	private static String tableOf(ChatMessage item) {
		return "im_" + AccountManager.getActiveAccountId() + "_" + chatOf(item).split("@")[0];
	}

	/**
	 * The chat of a message: ImManager gives an incoming one-to-one message our own uri as its
	 * contactName and the sender in recipientName.
	 */
	private static String chatOf(ChatMessage item) {
		return (item.getDirection() == Direction.INCOMING && !isGroup(item)) ? item.getRecipientName()
				: item.getContactName();
	}

	private static boolean isGroup(ChatMessage item) {
		if (item.getType() == MessageType.GROUP_SESSION
				|| item.getType() == MessageType.GROUP_PARTICIPANT_STATUS) {
			return true;
		}
		return ImManager.sessions != null && item.getContactName() != null
				&& ImManager.sessions.get(item.getContactName()) instanceof ChatSession;
	}

	private static boolean isIncoming(Direction direction) {
		return direction == Direction.INCOMING || direction == Direction.IC_WITH_TIMESTAMP;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * The columns that follow the message's state: body, status and flags.
	 */
	private static ContentValues stateValues(ChatMessage item) {
		ContentValues values = new ContentValues();
		values.put("body", text(item.getBody()));
		values.put("cached_status", text(item.getStatus()));
		values.put("cached_unread", item.isDelivered() ? 0 : 1);
		values.put("includes_date", item.isSent() ? 1 : 0);
		values.put("disp_notif_requested", item.isArchived() ? 1 : 0);
		values.put("needs_comp", (item.getType() == MessageType.VIDEO && !item.isRead()) ? 1 : 0);
		return values;
	}

	private static ContentValues allValues(ChatMessage item) {
		ContentValues values = stateValues(item);
		boolean group = isGroup(item);
		String key = chatOf(item);
		String own = item.getThreadId();
		values.put("im_id", item.getConversationId());
		values.put("account_name", AccountManager.getActiveAccountId());
		if (group) {
			// an entry of the group itself keeps the group's name there
			values.put("from_uri", text(isIncoming(item.getDirection()) ? item.getRecipientName()
					: (TextUtils.isEmpty(own) ? item.getRecipient() : own)));
			values.put("to_uri", key);
			values.put("participants", text(item.getSender()));
			values.put("group_name", key);
		} else if (item.getDirection() == Direction.INCOMING) {
			values.put("from_uri", key);
			values.put("to_uri", text(own));
		} else {
			values.put("from_uri", text(own));
			values.put("to_uri", key);
		}
		values.put("cached_from_display_name", text(item.getRecipientName()));
		values.put("cached_to_display_name", text(item.getSubject()));
		if (item.getTimestamp() != null) {
			values.put("date", item.getTimestamp());
		}
		values.put("type", text(item.getDirection()));
		values.put("message_type", text(item.getType()));
		return values;
	}

	/**
	 * Returns the number of rows changed, or -1 when the chat has no table.
	 */
	private static int update(String table, ContentValues values, String where, String[] args) {
		try {
			return database().update(quote(table), values, where, args);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static int update(ChatMessage item, ContentValues values, String where, String[] args) {
		return update(tableOf(item), values, where, args);
	}

	/**
	 * Writes a new message into its chat's table, which is made on first use.
	 */
	public static synchronized void insertMessage(ChatMessage item) {
		openStore().insertMessage(allValues(item));
	}

	/**
	 * Stores the message's body, status and flags, for example after its media was saved and the
	 * body now names the file.
	 */
	public static synchronized void updateMessage(ChatMessage item) {
		update(item, stateValues(item), "im_id = ?", new String[] { item.getConversationId() });
	}

	/**
	 * Stores the message's status as it is now.
	 */
	public static synchronized void updateMessageStatus(ChatMessage item) {
		ContentValues values = new ContentValues();
		values.put("cached_status", text(item.getStatus()));
		update(item, values, "im_id = ?", new String[] { item.getConversationId() });
	}

	/**
	 * Stores the given status for the message; returns the number of rows changed.
	 */
	public static synchronized int updateStatus(ChatMessage item, MessageStatus status) {
		ContentValues values = new ContentValues();
		values.put("cached_status", text(status));
		return update(item, values, "im_id = ?", new String[] { item.getConversationId() });
	}

	/**
	 * Stores a message that is sent again: its body and status, or the whole message when it is
	 * not stored yet.
	 */
	public static synchronized void saveItem(ChatMessage item) {
		int count = update(item, stateValues(item), "im_id = ?", new String[] { item.getConversationId() });
		if (count <= 0) {
			insertMessage(item);
		}
	}

	/**
	 * A failed message that went out again is pending once more.
	 */
	public static synchronized void retryFailedMessage(String contactName, String conversationId) {
		ContentValues values = new ContentValues();
		values.put("cached_status", MessageStatus.PENDING.toString());
		String table = "im_" + AccountManager.getActiveAccountId() + "_" + contactName.split("@")[0];
		update(table, values, "im_id = ? AND cached_status = ?",
				new String[] { conversationId, MessageStatus.FAIL.toString() });
	}

	/**
	 * Stores the read state of a one-to-one message.
	 */
	public static synchronized void updateUnreadFlag(ChatMessage item) {
		ContentValues values = new ContentValues();
		values.put("cached_unread", item.isDelivered() ? 0 : 1);
		update(item, values, "im_id = ?", new String[] { item.getConversationId() });
	}

	/**
	 * Stores the read state of a group message, the row being the one sent to the group.
	 */
	public static synchronized void updateUnreadByRecipient(ChatMessage item) {
		ContentValues values = new ContentValues();
		values.put("cached_unread", item.isDelivered() ? 0 : 1);
		update(item, values, "im_id = ? AND to_uri = ?",
				new String[] { item.getConversationId(), item.getContactName() });
	}

	private static int count(String table, String where, String[] args) {
		if (!openStore().tableExists(quote(table))) {
			return 0;
		}
		Cursor cursor = database().query(quote(table), new String[] { "COUNT(*)" }, where, args,
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Unread messages that the contact sent in a one-to-one chat.
	 */
	public static synchronized int countUnreadFrom(String account, String address) {
		String table = "im_" + account + "_" + address.split("@")[0];
		return count(table, "cached_unread = 1 AND from_uri = ?", new String[] { address });
	}

	/**
	 * Unread incoming messages of a chat, a group chat included.
	 */
	public static synchronized int countUnreadIncoming(String account, String address) {
		String table = "im_" + account + "_" + address.split("@")[0];
		return count(table, "cached_unread = 1 AND type IN (?, ?)", INCOMING_TYPES);
	}

	/**
	 * Deletes one message from a chat's table; returns the number of rows deleted.
	 */
	public static synchronized int deleteHistory(String table, String imItemId) {
		MessageStore store = openStore();
		if (!store.tableExists(quote(table))) {
			return 0;
		}
		return store.deleteMessages(table, "im_id = ?", new String[] { imItemId });
	}

	/**
	 * Deletes a chat's whole history; true when it is gone.
	 */
	public static synchronized boolean hasHistory(String table) {
		return openStore().dropTable(table);
	}

	/**
	 * True when the chat's table holds at least one message.
	 */
	public static synchronized boolean hasMessages(String table) {
		return count(table, null, null) > 0;
	}

	/**
	 * Makes sure every message of the chat held in memory is in the chat's table; true when the
	 * table then holds its history.
	 */
	public static synchronized boolean saveHistory(String table) {
		if (ImManager.sessions != null) {
			String account = AccountManager.getActiveAccountId();
			for (Object key : ImManager.sessions.keySet()) {
				String name = "im_" + account + "_" + ((String) key).split("@")[0];
				if (!name.equals(table)) {
					continue;
				}
				Conversation session = (Conversation) ImManager.sessions.get(key);
				if (session == null || session.getMessages() == null) {
					continue;
				}
				for (Object message : session.getMessages()) {
					ChatMessage item = (ChatMessage) message;
					if (count(table, "im_id = ?", new String[] { item.getConversationId() }) == 0) {
						insertMessage(item);
					}
				}
			}
		}
		return hasMessages(table);
	}

	private static String tableOf(String account, String chatId) {
		return "im_" + account + "_" + chatId.split("@")[0];
	}

	/**
	 * Outgoing messages of the chat still pending when its group session closed are failed.
	 */
	public static synchronized void failPendingOutgoing(String chatId) {
		ContentValues values = new ContentValues();
		values.put("cached_status", MessageStatus.FAIL.toString());
		update(tableOf(AccountManager.getActiveAccountId(), chatId), values, "cached_status = ? AND type = ?",
				new String[] { MessageStatus.PENDING.toString(), Direction.OUTGOING.toString() });
	}

	/**
	 * The last status stored for a member of the group chat ("ADDED" or "LEFT"), or null when
	 * none is stored.
	 */
	public static synchronized String getLastGroupStatus(String chatId, String participant) {
		String table = tableOf(AccountManager.getActiveAccountId(), chatId);
		if (!openStore().tableExists(quote(table))) {
			return null;
		}
		Cursor cursor = database().query(quote(table), new String[] { "body" },
				"message_type = ? AND (cached_from_display_name = ? OR cached_from_display_name = ?)",
				new String[] { MessageType.GROUP_PARTICIPANT_STATUS.toString(), participant, "sip:" + participant },
				null, null, "date DESC, _id DESC", "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores a group chat's opening entry as it is now: its member list, the conference state in
	 * its body and the group's name.
	 */
	public static synchronized void updateGroupSession(GroupSession item) {
		ContentValues values = stateValues(item);
		values.put("participants", text(item.getSender()));
		values.put("from_uri", text(item.getRecipient()));
		update(item, values, "im_id = ?", new String[] { item.getConversationId() });
	}

	/**
	 * The map image stored with a location message of the chat, or null.
	 */
	public static synchronized byte[] loadMapImage(String chatId, String conversationId) {
		String table = tableOf(AccountManager.getActiveAccountId(), chatId);
		if (!openStore().tableExists(quote(table))) {
			return null;
		}
		Cursor cursor = database().query(quote(table), new String[] { "body" }, "im_id = ?",
				new String[] { conversationId }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			LocationMessage location = new LocationMessage();
			location.setBody(cursor.getString(0));
			return location.getData();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores a location message's body (with its map image) in the chat's table.
	 */
	public static synchronized void updateLocationItem(LocationMessage item, String chatId) {
		ContentValues values = new ContentValues();
		values.put("body", text(item.getBody()));
		update(tableOf(AccountManager.getActiveAccountId(), chatId), values, "im_id = ?",
				new String[] { item.getConversationId() });
	}

	/**
	 * The stored messages of one chat of the account, oldest first; empty when it has none.
	 */
	public static synchronized ArrayList loadSessionMessages(String account, String chatId) {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		String table = tableOf(account, chatId);
		if (account == null || !openStore().tableExists(quote(table))) {
			return messages;
		}
		Cursor cursor = database().query(quote(table), null, null, null, null, null, "date ASC, _id ASC");
		try {
			while (cursor.moveToNext()) {
				ChatMessage item = readMessage(cursor);
				if (item != null) {
					messages.add(item);
				}
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	/**
	 * Rebuilds ImManager's sessions from the stored history of the active account: a session is
	 * made for each chat not in memory, and a session in memory gets the stored messages. Then
	 * loading is set, the threads waiting on historyLock go on, and imHistoryLoadedAction is
	 * broadcast.
	 */
	public static void reloadAllChats() {
		String account = AccountManager.getActiveAccountId();
		try {
			if (account != null) {
				loadAccount(account);
			}
		} finally {
			synchronized (historyLock) {
				loading = true;
				historyLock.notifyAll();
			}
			if (AppConfig.context != null) {
				AppConfig.context.sendBroadcast(new Intent(imHistoryLoadedAction));
			}
		}
	}

	private static synchronized void loadAccount(String account) {
		if (ImManager.sessions == null) {
			ImManager.sessions = new ConcurrentHashMap();
		}
		ArrayList tables = openStore().listTablesForThread(account);
		String prefix = "im_" + account + "_";
		for (Object name : tables) {
			String table = (String) name;
			String bare = table.substring(1, table.length() - 1).replace("''", "'");
			if (!bare.startsWith(prefix)) {
				continue;
			}
			loadTable(table);
		}
	}

	private static void loadTable(String table) {
		Cursor cursor = database().query(table, null, null, null, null, null, "date ASC, _id ASC");
		Map<String, ArrayList<ChatMessage>> chats = new HashMap<String, ArrayList<ChatMessage>>();
		Map<String, String> members = new HashMap<String, String>();
		Map<String, String> owners = new HashMap<String, String>();
		try {
			while (cursor.moveToNext()) {
				ChatMessage item = readMessage(cursor);
				if (item == null) {
					continue;
				}
				String key = item.getContactName();
				ArrayList<ChatMessage> list = chats.get(key);
				if (list == null) {
					list = new ArrayList<ChatMessage>();
					chats.put(key, list);
				}
				list.add(item);
				String group = cursor.getString(cursor.getColumnIndex("group_name"));
				if (!TextUtils.isEmpty(group)) {
					members.put(key, item.getSender());
					if (!TextUtils.isEmpty(item.getRecipient())) {
						owners.put(key, item.getRecipient());
					}
				}
			}
		} finally {
			cursor.close();
		}
		for (Map.Entry<String, ArrayList<ChatMessage>> chat : chats.entrySet()) {
			putSession(chat.getKey(), chat.getValue(), members.get(chat.getKey()), owners.get(chat.getKey()));
		}
	}

	private static void putSession(String key, ArrayList<ChatMessage> messages, String members, String owner) {
		Conversation session = (Conversation) ImManager.sessions.get(key);
		if (session == null) {
			if (members != null) {
				session = new ChatSession(members, key, "", owner, false);
				session.setAddress("Group");
			} else {
				session = new Conversation();
				session.setAddress(key);
			}
		}
		session.setMessages(messages);
		if (!messages.isEmpty()) {
			ChatMessage last = messages.get(messages.size() - 1);
			session.setPreview(last.getType(), last.getBody());
			session.setStartTime(last.getTimestamp());
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).isSent()) {
					session.setEndTime(messages.get(i).getTimestamp());
					break;
				}
			}
		}
		ImManager.sessions.put(key, session);
	}

	private static String column(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return (index < 0 || cursor.isNull(index)) ? "" : cursor.getString(index);
	}

	private static boolean flag(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		return index >= 0 && !cursor.isNull(index) && cursor.getInt(index) != 0;
	}

	private static ChatMessage readMessage(Cursor cursor) {
		MessageType type;
		Direction direction;
		try {
			type = MessageType.valueOf(column(cursor, "message_type"));
			direction = Direction.valueOf(column(cursor, "type"));
		} catch (IllegalArgumentException e) {
			return null;
		}
		String from = column(cursor, "from_uri");
		String to = column(cursor, "to_uri");
		boolean group = !TextUtils.isEmpty(column(cursor, "group_name"));
		String key = (group || direction != Direction.INCOMING) ? to : from;
		String recipientName = column(cursor, "cached_from_display_name");
		long date = cursor.getLong(cursor.getColumnIndex("date"));

		ChatMessage item;
		switch (type) {
			case IMAGE:
				item = new FileTransfer();
				break;
			case VIDEO:
				item = new ThumbnailImageMessage();
				break;
			case AUDIO:
				item = new AudioMessage();
				break;
			case LOCATION:
				item = new LocationMessage();
				break;
			case GROUP_SESSION:
				item = new GroupSession(from, to, key, recipientName, direction, false);
				break;
			case GROUP_PARTICIPANT_STATUS:
				item = new ParticipantStatusMessage();
				break;
			default:
				item = new ChatMessage();
				break;
		}
		item.setType(type);
		item.setConversationId(column(cursor, "im_id"));
		item.setContactName(key);
		item.setDirection(direction);
		item.setRecipientName(recipientName);
		item.setSubject(column(cursor, "cached_to_display_name"));
		if (group) {
			item.setSender(column(cursor, "participants"));
			item.setRecipient(isIncoming(direction) ? "" : from);
			item.setThreadId(isIncoming(direction) ? BuddyManager.getBuddyDisplayName(from) : from);
		} else {
			item.setThreadId(direction == Direction.INCOMING ? to : from);
		}
		item.setTimestamp(date);
		item.setExpired(false);
		try {
			item.setStatus(MessageStatus.valueOf(column(cursor, "cached_status")));
		} catch (IllegalArgumentException e) {
			item.setStatus(MessageStatus.UNDEFINED);
		}
		item.setDelivered(!flag(cursor, "cached_unread"));
		item.setSent(flag(cursor, "includes_date"));
		item.setArchived(flag(cursor, "disp_notif_requested"));
		if (type == MessageType.VIDEO) {
			item.setRead(!flag(cursor, "needs_comp"));
		}
		try {
			item.setBody(column(cursor, "body"));
		} catch (RuntimeException e) {
			// a row whose body its type cannot parse is left out
			return null;
		}
		return item;
	}
}
