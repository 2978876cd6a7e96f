/*
 * Keeps the state of one group chat (its id, session id, members, participant list and messages)
 * and turns incoming text, location and media payloads and delivery receipts into ChatMessage
 * updates. Each incoming path builds a message and appends it to the inherited list through
 * setMessages. It then registers the session in ImManager.sessions under the chat id, writes the
 * message to ImHistoryStore, raises the shared unread count and broadcasts imReceivedAction.
 * Receipt paths find a message by id, may change and persist its status, and broadcast
 * imStatusReceivedAction. Rename and mute requests go out as small XML documents through
 * GroupInfoActions.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ParseException;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChatSession extends Conversation {

	private String sessionId;
	/**
	 * participants2 always gets the local user's URI appended by setParticipants, while members
	 * holds only the space-separated names taken from the subject plus those added through
	 * addMember.
	 */
	private CopyOnWriteArrayList participants2, members;
	private String subject;
	private String ownerId;
	private Bitmap avatar;
	/**
	 * Holds plain strings, kept free of duplicates by addUnique.
	 */
	private ArrayList messages2;
	private boolean active;
	private String title;
	private String chatId;
	private Object lock = new Object();
	private boolean ready = false;
	private boolean outgoing;
	
	/**
	 * The order matters here: members must exist before setSubjectAndMembers adds to it, and that
	 * call is also what creates participants2 through setParticipants.
	 */
	public ChatSession(String address, String chatid, String sessionId,
			String localUri, boolean outgoing) {
		this.chatId = chatid;
		setSessionId(sessionId);
		this.ownerId = localUri;
		setTitle("");
		this.outgoing = outgoing;
		
		// blocked is inherited from Conversation, and a new session starts blocked and inactive.
		this.blocked = true;
		setActive(false);

		members = new CopyOnWriteArrayList();
		messages2 = new ArrayList();
		
		setSubjectAndMembers(address);
		// Reads the stored mute value for this chat and passes it back to
		// ImTaskManager.setMuteSetting for the same chat.
		String muteInfo = ImTaskManager.getMuteSetting("muteValue", this.chatId);
		ImTaskManager.setMuteSetting(chatid, "muteValue", muteInfo);
	}
	
	/**
	 * Joins the list with single spaces so it can go through the same path as the address form, so
	 * ["a","b"] becomes "a b" and then the members a and b.
	 */
	public ChatSession(ArrayList list, String chatid, String sessionId, String localUri, boolean outgoing) {
		this.chatId = chatid;
		setSessionId(sessionId);
		this.ownerId = localUri;
		setTitle("");
		this.outgoing = outgoing;
		
		this.blocked = true;
		setActive(false);
		
		members = new CopyOnWriteArrayList();
		messages2 = new ArrayList();
		
		setSubjectAndMembers(joinStrings(list));
		String muteInfo = ImTaskManager.getMuteSetting("muteValue", this.chatId);
		ImTaskManager.setMuteSetting(chatid, "muteValue", muteInfo);
	}

	/**
	 * Only statusCode 200 counts as DELIVERED_TO_SERVER, and any other code marks the message
	 * FAIL. Only the first message whose id matches, ignoring case, is updated. The session is
	 * stored under uri here, not chatId, and the broadcast is sent only when a match is found.
	 */
	public void updateDeliveryStatus(String uri, String messageid, int statusCode) {
		MessageStatus status = statusCode == 200 ? MessageStatus.DELIVERED_TO_SERVER : MessageStatus.FAIL;
		ArrayList messages = getMessages();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			if (message.getConversationId().equalsIgnoreCase(messageid)) {
				message.setStatus(status);
				// Removing and reinserting at index i keeps the message at its position.
				// setMessages then writes the list back to the Conversation.
				messages.remove(message);
				messages.add(i, message);
				setMessages(messages);
				
				ImManager.sessions.put(uri, this);
				
				ImHistoryStore.updateMessageStatus(message);
				Intent intent = new Intent(ImManager.imStatusReceivedAction);
				intent.putExtra("imItemId", messageid);
				AppConfig.context.sendBroadcast(intent);
				break;
			}
		}
	}
	
	/**
	 * Maps receipt strings to handlers, with "error" and "failed" both ending in markFailed. Any
	 * other value is ignored, and a null status throws NullPointerException on equals.
	 */
	public void handleReceipt(String remoteParty, String messageId, String status) {
		if (status.equals("displayed")) {
			markDisplayed(messageId);
		} else if (status.equals("delivered")) {
			markDelivered(messageId);
		} else if (status.equals("error")) {
			markFailed(messageId);
		} else if (status.equals("failed")) {
			markFailed(messageId);
		}
	}
	
	/**
	 * Each displayed receipt lowers the message's getMaxRetries counter by one, and the status
	 * changes only once it reaches zero or below. For example, a counter of 2 needs two receipts:
	 * the first leaves 1 and changes nothing, the second leaves 0 and sets DISPLAYED_ON_DEVICE.
	 */
	public void markDisplayed(String messageid) {
		MessageStatus status = MessageStatus.DISPLAYED_ON_DEVICE;
		ArrayList messages = getMessages();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			if (message.getConversationId().equalsIgnoreCase(String.valueOf(messageid))) {
				int retries = message.getMaxRetries()-1;
				message.setMaxRetries(retries);
				if (retries <= 0) {
					message.setStatus(status);
					messages.remove(message);
					messages.add(i, message);
					setMessages(messages);

					ImManager.sessions.put(chatId, this);
					ImHistoryStore.updateMessageStatus(message);
				}
				break;
			}
		}

		// Unlike updateDeliveryStatus, the status broadcast is sent even when no message matched
		// or the counter stayed above zero.
		Intent intent = new Intent(ImManager.imStatusReceivedAction);
		intent.putExtra("imItemId", messageid);
		AppConfig.context.sendBroadcast(intent);
	}

	/**
	 * Works like markDisplayed but on getRetryCount, and it never replaces DISPLAYED_ON_DEVICE
	 * with RECEIVED_BY_ME, so a late delivered receipt does not step the status back.
	 */
	public void markDelivered(String messageid) {
		ArrayList messages = getMessages();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			if (message.getConversationId().equalsIgnoreCase(String.valueOf(messageid))) {
				int retryCount = message.getRetryCount()-1;
				message.setRetryCount(retryCount);
				MessageStatus status = MessageStatus.RECEIVED_BY_ME;
				if (retryCount <= 0) {
					if (message.getStatus() != MessageStatus.DISPLAYED_ON_DEVICE) {
						message.setStatus(status);
						messages.remove(message);
						messages.add(i, message);
						setMessages(messages);

						ImManager.sessions.put(chatId, this);
						ImHistoryStore.updateMessageStatus(message);
						// The loop stops only after an update, so each message with this id that
						// is not updated still has its counter lowered.
						break;
					}
				}
			}
		}

		Intent intent = new Intent(ImManager.imStatusReceivedAction);
		intent.putExtra("imItemId", messageid);
		AppConfig.context.sendBroadcast(intent);
	}

	/**
	 * Marks the first message with this id FAIL at once, with no counter, and broadcasts whether
	 * or not a match was found.
	 */
	public void markFailed(String messageid) {
		MessageStatus status = MessageStatus.FAIL;
		ArrayList messages = getMessages();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			if (message.getConversationId().equalsIgnoreCase(String.valueOf(messageid))) {
				message.setStatus(status);
				messages.remove(message);
				messages.add(i, message);
				setMessages(messages);

				ImManager.sessions.put(chatId, this);
				ImHistoryStore.updateMessageStatus(message);
				break;
			}
		}

		Intent intent = new Intent(ImManager.imStatusReceivedAction);
		intent.putExtra("imItemId", messageid);
		AppConfig.context.sendBroadcast(intent);
	}

	/**
	 * Typing notifications only toggle active and broadcast typing start; any other payload is
	 * read as file metadata. Image, video and audio are handled, in that order of content-type
	 * checks, and other types add nothing. Since the method is synchronized, the waits below keep
	 * other synchronized calls on this session blocked until they end.
	 */
	public synchronized void onIncomingMedia(String uri, String from, String payload, String messageId, boolean display, long timestamp) {
		// this payload marks a typing notification instead of a message
		if (payload.equalsIgnoreCase("argela_tn"))
			setActive(true);
		else
			setActive(false);
		if (payload.equalsIgnoreCase("argela_tn")) {
			ImManager.broadcastTypingStart(from);
		} else {
			ImManager.broadcastTypingStop(from);
			ArrayList messages = getMessages();

			HashMap<String, String> data = XmlMetadataParser.parseFileInfo(payload);
			// resolveMediaFile returns null for any name whose canonical path falls outside the
			// app's files directory. Either a null metadata map or a rejected name means no
			// message is added, though typing stop has already been broadcast.
			File target = data != null ? resolveMediaFile(data.get("imageFileName")) : null;
			if (data != null && target != null) {
				ChatMessage message;

				if (data.get("imageFileContentType").contains("image")) {
					message = new FileTransfer();
					// Long.parseLong on the size below throws NumberFormatException when the field
					// is missing or not numeric, and nothing in this method catches it.
					message.setThreadId(BuddyManager.getBuddyDisplayName(from));
					message.setExpired(false);
					message.setRecipientName(from);
					FileTransfer file = (FileTransfer) message;

					String fullPath = target.getPath();
					String body = FileTransfer.buildBody(fullPath, 
							"",
							data.get("imageFileContentType"),
							Long.parseLong(data.get("imageFileSize")),
							data.get("thumbNailDataUrl"),
							data.get("imageFileDataUrl"));
					message.setBody(body);
					message.setStatus(MessageStatus.RECEIVED_BY_ME);
					if (BuddyManager.myProfile != null) {
						if (BuddyManager.myProfile.getProfile() != null)
							message.setSubject(BuddyManager.myProfile.getProfile().getDisplayName());
						else
							message.setSubject(BuddyManager.myProfile.getName());
					}
					message.setContactName(chatId);
					message.setDirection(Direction.INCOMING);
					message.setDelivered(false);
					message.setArchived(true);
					message.setTimestamp(timestamp);
					// When ImManager.shouldSendNotification agrees, the message is flagged sent
					// and the conversation's end time moves to this timestamp.
					if (ImManager.shouldSendNotification(from, timestamp)) {
						message.setSent(true);
						setEndTime(timestamp);
					}
					message.setConversationId(messageId);
					message.setType(MessageType.IMAGE);
					message.setSender(getSubject());
					message.setRecipient(getOwnerId());
					// The delivered report goes to the server before the download starts and
					// before the message is stored.
					GroupInfoActions.getInstance().sendDeliveryReport(message.getConversationId(), message.getRecipientName(), message.getContactName(), "delivered");
					file.setThumbnail(false);
					// The thumbnail flag is cleared first so the wait below can tell whether
					// startIncomingMedia has produced it.
					ImManager.startIncomingMedia(file, true);
					AppLog.i("IMActvity", "STEP receive media object @onIncomingIM: " + message.toString());
					synchronized (file.lock) {
						// wait until the thumbnail is ready
						if (!file.isThumbnail()) {
							try {
								file.lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						messages.add(message);
						// Image messages set the address to the literal "Group", while video and
						// audio use the sender's URI.
						setAddress("Group");

						setPreview(message.getType(), message.getBody());
						setStartTime(timestamp);
						setMessages(messages);

						ImManager.sessions.put(chatId, this);
						CallStatistics.recordMessageReceived();

						ImHistoryStore.insertMessage(message);
						// Read, increment and write back on the static counter shared with
						// ImManager.
						int unread = ImManager.unreadCount;
						unread++;
						ImManager.unreadCount = unread;
						ImManager.setUnreadIMPresent(true);
						Intent intent = new Intent(ImManager.imReceivedAction);
						intent.putExtra("imItemId", message.getConversationId());
						AppConfig.context.sendBroadcast(intent);
					}
				} else if (data.get("imageFileContentType").contains("video")) {
					// Follows the same steps as the image branch, but with ThumbnailImageMessage,
					// type VIDEO and status FAIL, and with the sender as address.
					message = new ThumbnailImageMessage();
					message.setThreadId(BuddyManager.getBuddyDisplayName(from));
					message.setExpired(false);
					message.setRecipientName(from);
					ThumbnailImageMessage vFile = (ThumbnailImageMessage) message;

					String fullPath = target.getPath();
					String body = FileTransfer.buildBody(fullPath, 
							"",
							data.get("imageFileContentType"),
							Long.parseLong(data.get("imageFileSize")),
							data.get("thumbNailDataUrl"),
							data.get("imageFileDataUrl"));
					message.setBody(body);
					message.setStatus(MessageStatus.FAIL);
					if (BuddyManager.myProfile != null) {
						if (BuddyManager.myProfile.getProfile() != null)
							message.setSubject(BuddyManager.myProfile.getProfile().getDisplayName());
						else
							message.setSubject(BuddyManager.myProfile.getName());
					}
					message.setContactName(chatId);
					message.setDirection(Direction.INCOMING);
					message.setDelivered(false);
					message.setArchived(true);
					message.setTimestamp(timestamp);
					if (ImManager.shouldSendNotification(from, timestamp)) {
						message.setSent(true);
						setEndTime(timestamp);
					}
					message.setConversationId(messageId);
					message.setType(MessageType.VIDEO);
					message.setSender(getSubject());
					message.setRecipient(getOwnerId());
					GroupInfoActions.getInstance().sendDeliveryReport(message.getConversationId(), message.getRecipientName(), message.getContactName(), "delivered");
					vFile.setThumbnail(false);
					ImManager.startIncomingMedia(vFile, true);
					synchronized (vFile.lock) {
						// wait until the thumbnail is ready
						if (!vFile.isThumbnail()) {
							try {
								vFile.lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						messages.add(message);
						setAddress(message.getRecipientName());

						setPreview(message.getType(), message.getBody());
						setStartTime(timestamp);
						setMessages(messages);

						ImManager.sessions.put(chatId, this);
						CallStatistics.recordMessageReceived();
						ImHistoryStore.insertMessage(message);
						AppLog.i("IMActvity", "STEP img download lock continuing...");
						int unread = ImManager.unreadCount;
						unread++;
						ImManager.unreadCount = unread;
						ImManager.setUnreadIMPresent(true);
						Intent intent = new Intent(ImManager.imReceivedAction);
						intent.putExtra("imItemId", message.getConversationId());
						AppConfig.context.sendBroadcast(intent);
					}
				} else if (data.get("imageFileContentType").contains("audio")) {
					// Audio does not wait on a lock: the message is stored and broadcast first,
					// and the download starts only at the end of the branch.
					message = new AudioMessage();
					message.setThreadId(BuddyManager.getBuddyDisplayName(from));
					message.setExpired(false);
					message.setRecipientName(from);
					AudioMessage audio = (AudioMessage) message;

					String fullPath = target.getPath();
					String body = AudioMessage.buildBody(fullPath,
							data.get("imageFileContentType"),
							Long.parseLong(data.get("imageFileSize")),
							data.get("imageFileDataUrl"),
							Long.parseLong(data.get("audioFileDuration")) * 1000);
					message.setBody(body);
					message.setStatus(MessageStatus.RECEIVED_BY_ME);
					if (BuddyManager.myProfile != null) {
						if (BuddyManager.myProfile.getProfile() != null)
							message.setSubject(BuddyManager.myProfile.getProfile().getDisplayName());
						else
							message.setSubject(BuddyManager.myProfile.getName());
					}
					message.setContactName(chatId);
					message.setDirection(Direction.INCOMING);
					message.setDelivered(false);
					message.setArchived(true);
					message.setTimestamp(timestamp);
					if (ImManager.shouldSendNotification(from, timestamp)) {
						message.setSent(true);
						setEndTime(timestamp);
					}
					message.setConversationId(messageId);
					message.setType(MessageType.AUDIO);
					message.setSender(getSubject());
					message.setRecipient(getOwnerId());
					GroupInfoActions.getInstance().sendDeliveryReport(message.getConversationId(), message.getRecipientName(), message.getContactName(), "delivered");
					messages.add(message);
					setAddress(message.getRecipientName());

					setPreview(message.getType(), message.getBody());
					setStartTime(timestamp);
					setMessages(messages);

					ImManager.sessions.put(chatId, this);
					CallStatistics.recordMessageReceived();

					ImHistoryStore.insertMessage(message);
					
					int unread = ImManager.unreadCount;
					unread++;
					ImManager.unreadCount = unread;
					ImManager.setUnreadIMPresent(true);
					Intent intent = new Intent(ImManager.imReceivedAction);
					intent.putExtra("imItemId", message.getConversationId());
					AppConfig.context.sendBroadcast(intent);

					ImManager.startIncomingAudioDownload(audio, true);
				}
			}
		}

	}
	
	/**
	 * Like onIncomingMedia, typing notifications only toggle state. Other payloads become a
	 * LocationMessage, whether or not parsing succeeds.
	 */
	public synchronized void onIncomingLocation(String uri, String from, String payload, String messageId, boolean display, long timestamp) {
		AppLog.i("Location", "STEP location group chat received @onIncomingLocationIM: "+payload );
		if (payload.equalsIgnoreCase("argela_tn"))
			setActive(true);
		else
			setActive(false);
		if (payload.equalsIgnoreCase("argela_tn")) {
			ImManager.broadcastTypingStart(from);
		} else {

			ImManager.broadcastTypingStop(from);
			ArrayList messages = getMessages();
			ChatMessage message = new LocationMessage();
			message.setThreadId(BuddyManager.getBuddyDisplayName(from));
			message.setExpired(false);
			message.setRecipientName(from);
			LocationMessage location = (LocationMessage) message;

			HashMap<String, String> data = XmlMetadataParser.parseLocationInfo(payload);

			String body = "";
			if (data != null) {

				String locationLatLon = data.get("locationLatLon");
				// When a point is present but has no hyphen after a digit, index [1] below throws
				// ArrayIndexOutOfBoundsException, which is caught, and the body stays empty.
				if (locationLatLon.isEmpty())
					message.setStatus(MessageStatus.FAIL);
				else {
					try {
						// The value is split on the "-" that follows a digit (spaces allowed before it),
						// e.g. "41.0-29.0" gives latitude 41.0 and longitude 29.0, and "41.0--29.0"
						// longitude -29.0. Altitude is always 0.
						double lat = Double.parseDouble(locationLatLon.split("(?<=\\d)\\s*-")[0].trim());
						double lon = Double.parseDouble(locationLatLon.split("(?<=\\d)\\s*-")[1].trim());
						double alt = 0;
						float accuracy = Float.parseFloat(data.get("locationAcc"));
						body = LocationMessage.buildBody("", lat, lon, alt, accuracy, data.get("locationLabel"));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException aioofe) {
						aioofe.printStackTrace();
					}
				}
			} else body = payload;
			message.setBody(body);
			// This sets the final status by the same rule as above: FAIL only when the point is
			// empty, so the earlier setStatus is overwritten with the same value.
			message.setStatus(data != null && data.get("locationLatLon").isEmpty() ? MessageStatus.FAIL : MessageStatus.RECEIVED_BY_ME);
			if (BuddyManager.myProfile != null) {
				if (BuddyManager.myProfile.getProfile() != null)
					message.setSubject(BuddyManager.myProfile.getProfile().getDisplayName());
				else
					message.setSubject(BuddyManager.myProfile.getName());
			}
			message.setContactName(chatId);
			message.setDirection(Direction.INCOMING);
			message.setDelivered(false);
			message.setArchived(true);
			message.setTimestamp(timestamp);
			if (ImManager.shouldSendNotification(from, timestamp)) {
				message.setSent(true);
				setEndTime(timestamp);
			}
			message.setConversationId(messageId);
			message.setType(MessageType.LOCATION);
			message.setSender(getSubject());
			message.setRecipient(getOwnerId());
			messages.add(message);
			setAddress("Group");

			setPreview(message.getType(), message.getBody());
			setStartTime(timestamp);
			setMessages(messages);

			ImManager.sessions.put(chatId, this);
			CallStatistics.recordMessageReceived();

			ImHistoryStore.insertMessage(message);
			int unread = ImManager.unreadCount;
			unread++;
			ImManager.unreadCount = unread;
			ImManager.setUnreadIMPresent(true);
			// In this path the delivered report is sent after the message is stored and counted,
			// not before as in the media paths.
			GroupInfoActions.getInstance().sendDeliveryReport(message.getConversationId(), message.getRecipientName(), message.getContactName(), "delivered");
			Intent intent = new Intent(ImManager.imReceivedAction);
			intent.putExtra("imItemId", message.getConversationId());
			AppConfig.context.sendBroadcast(intent);

			// The location message is registered and broadcast before this processing starts.
			ImManager.startIncomingLocationProcessing(location, from);
		}

	}
	
	/**
	 * Not synchronized, unlike the media and location handlers. Any payload other than the typing
	 * marker is stored as the text body without change.
	 */
	public void onIncomingText(String uri, String from, String payload, String messageId, boolean display, long timestamp) {
		if (payload.equalsIgnoreCase("argela_tn"))
			setActive(true);
		else
			setActive(false);
		if (payload.equalsIgnoreCase("argela_tn")) {
			ImManager.broadcastTypingStart(from);
		} else {
			ImManager.broadcastTypingStop(from);
			ArrayList messages = getMessages();
			ChatMessage message = new ChatMessage();
			message.setConversationId(messageId);
			message.setContactName(chatId);
			String buddyDisplayName = BuddyManager.getBuddyDisplayName(from);
			message.setThreadId(buddyDisplayName);
			message.setExpired(false);
			message.setRecipientName(from);
			message.setBody(payload);
			message.setStatus(MessageStatus.RECEIVED_BY_ME);
			if(BuddyManager.myProfile != null){
				if(BuddyManager.myProfile.getProfile() != null)
					message.setSubject(BuddyManager.myProfile.getProfile().getDisplayName());
				else
					message.setSubject(BuddyManager.myProfile.getName());
			}

			message.setDirection(Direction.INCOMING);
			message.setDelivered(false);
			message.setArchived(true);
			message.setTimestamp(timestamp);
			if (ImManager.shouldSendNotification(from, timestamp)) {
				message.setSent(true);
				setEndTime(timestamp);
			}
			message.setType(MessageType.TEXT);
			message.setSender(getSubject());
			message.setRecipient(getOwnerId());

			messages.add(message);
			setAddress("Group");

			setPreview(message.getType(), message.getBody());
			setStartTime(timestamp);

			setMessages(messages);
			ImManager.sessions.put(chatId, this);
			CallStatistics.recordMessageReceived();

			ImHistoryStore.insertMessage(message);
			// The delivered report is sent only after the message is written to history.
			GroupInfoActions.getInstance().sendDeliveryReport(message.getConversationId(), message.getRecipientName(), message.getContactName(), "delivered");

			int unread = ImManager.unreadCount;
			unread++;
			ImManager.unreadCount = unread;
			ImManager.setUnreadIMPresent(true);
			AudioManager am = (AudioManager)AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
			// Silent does nothing, vibrate runs the vibrator for 500 ms, and normal plays the
			// throttled message sound. Any other ringer mode falls through with no alert.
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator v = (Vibrator)
				AppConfig.context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				SoundPlayer.playMessageThrottled(AppConfig.context);
				break;
			}
			Intent intent = new Intent(ImManager.imReceivedAction);
			intent.putExtra("imItemId", message.getConversationId());
			AppConfig.context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Joins the items' toString values with single spaces and no trailing space, so ["a","b","c"]
	 * gives "a b c" and an empty list gives "".
	 */
	public static String joinStrings(List chunks) {
		String output = "";
		for (int i = 0; i < chunks.size(); i++) {
			if (i < chunks.size() - 1) {
				output += chunks.get(i)+" ";
			} else {
				output += chunks.get(i);
			}
		}
		return output;
	}
	
	/**
	 * Each call also makes sure the local user's URI is present. Both checks use contains, so
	 * repeated calls add nothing twice.
	 */
	public void addParticipant2(String uri) {
		if (!participants2.contains(uri)) {
			participants2.add(uri);
		}
		String localUri = Utils.getLocalUserUri();
		if (!participants2.contains(localUri)) {
			participants2.add(localUri);
		}
	}

	/**
	 * Adds the URI to members only if absent, then keeps participants2 in step through
	 * addParticipant2.
	 */
	public void addMember(String uri) {
		if (!members.contains(uri)) {
			members.add(uri);
		}
		addParticipant2(uri);
	}
	
	/**
	 * A linear scan with String.equals, so each check costs time in proportion to the list's size.
	 */
	public void addUnique(String ivalue) {
	    boolean found = false;
	    for (String data : (ArrayList<String>) messages2){
	        if(data.equals(ivalue)){
	            found = true;
	            break;
	        }
	    }
	    if (!found){
	    	messages2.add(ivalue);
	    }
	}

	public String getChatId() {
		return chatId;
	}
	
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public CopyOnWriteArrayList getMembers() {
		return members;
	}
	
	/**
	 * Only the subject string changes; members and participants2 keep their contents.
	 */
	public void setSubject(List participants) {
		this.subject = joinStrings(participants);
	}
	
	/**
	 * Each call swaps participants2 for a new copy of the given list and then appends the local
	 * URI without checking for duplicates. The old list object is cleared first, so anyone holding
	 * it from getParticipants2 sees it empty.
	 */
	public void setParticipants(List participants) {
		if (participants2 == null)
			participants2 = new CopyOnWriteArrayList(participants);
		participants2.clear();
		participants2 = new CopyOnWriteArrayList(participants);
		
		String localUri = Utils.getLocalUserUri();
		participants2.add(localUri);
	}

	public void setOwnerId(String ownerId) {
		this.ownerId=ownerId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public Bitmap getAvatar() {
		return avatar;
	}

	public ArrayList getMessages2() {
		return messages2;
	}

	public List getParticipants2() {
		return participants2;
	}

	/**
	 * Trims the name, then splits it on single spaces, so "a  b" yields "a", "" and "b", and the
	 * empty token is added as a member too. An empty or blank name adds no members.
	 */
	public void setSubjectAndMembers(String name) {
		subject = name.trim();
		if (subject.length() > 0) {
			String[] members = subject.split(" ");
			for (int i = 0; i < members.length; i++) {
				String member = members[i];
				if (!this.members.contains(member)) {
					this.members.add(member);
				}
			}		
		}
		// members here is the field, since the String[] of the same name exists only inside the if
		// block.
		setParticipants(members);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Collects every GROUP_SESSION message and returns the first. With none, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public GroupSession getGroupSessionItem() {
		ArrayList<GroupSession> sessionItems = new ArrayList<GroupSession>();
		for (int i = 0; i < getMessages().size(); i++) {
			if (((ChatMessage) getMessages().get(i)).getType() == MessageType.GROUP_SESSION)
				sessionItems.add((GroupSession)getMessages().get(i));
		}
		return sessionItems.get(0);
	}
	
	public void reloadChat() {
		// Delegates to ImHistoryStore.failPendingOutgoing with this chat id; the in-memory message
		// list is not touched here.
		ImHistoryStore.failPendingOutgoing(chatId);
	}

	/**
	 * Matches by the given message's id, ignoring case, and registers the session under that
	 * message's contact name rather than chatId. Nothing is broadcast when no message matches.
	 */
	public void failMessage(ChatMessage failed) {
		MessageStatus status = MessageStatus.FAIL;
		ArrayList messages = getMessages();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			if (message.getConversationId().equalsIgnoreCase(failed.getConversationId())) {
				message.setStatus(status);
				messages.remove(message);
				messages.add(i, message);
				setMessages(messages);

				ImManager.sessions.put(failed.getContactName(), this);
				ImHistoryStore.updateMessageStatus(message);
				Intent intent = new Intent(ImManager.imStatusReceivedAction);
				intent.putExtra("imItemId", message.getConversationId());
				AppConfig.context.sendBroadcast(intent);
				break;
			}
		}
	}
	
	/**
	 * Sends the rename request together with the raw subject; the local subject field is left
	 * unchanged here.
	 */
	public void renameGroup(String subject) {
		String body = buildRenameXml(subject);
		GroupInfoActions.getInstance().sendContributionInfo(chatId, body, subject);
	}
	
	/**
	 * The request body comes from buildMuteXml, which reads the stored mute setting for this chat.
	 */
	public void sendMuteRequest() {
		String body = buildMuteXml();
		GroupInfoActions.getInstance().muteNotifications(chatId, body);
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean enabled) {
		this.ready = enabled;
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	/**
	 * String.valueOf turns a null name into the literal "null". The canonical path must begin with
	 * the base path plus a separator, so "../x" and the base directory itself both give null, as
	 * does an IOException.
	 */
	private static File resolveMediaFile(String fileName) {
		File base = AppConfig.context.getFilesDir();
		File file = new File(base, String.valueOf(fileName));
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (filePath.startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String buildMuteXml() {
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document xmlDocument = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			xmlDocument = documentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Builds a mute-info root with action, uri, type and two target children, in that order.
		// The action text is the value ImTaskManager stores for this chat under "mute-info".
		Element parentElement = (Element) xmlDocument.createElement("mute-info");
		xmlDocument.appendChild(parentElement);
		
		Element action = xmlDocument.createElement("action");
		Node actionnode = xmlDocument.createTextNode(ImTaskManager.getMuteSetting("mute-info", chatId));
		action.appendChild(actionnode);
		parentElement.appendChild(action);
		
		Element uri = xmlDocument.createElement("uri");
		Node uriNode = xmlDocument.createTextNode(Utils.getLocalUserUri());
		uri.appendChild(uriNode);
		parentElement.appendChild(uri);
		
		Element type = xmlDocument.createElement("type");
		Node typeNode = xmlDocument.createTextNode("cont-id");
		type.appendChild(typeNode);
		parentElement.appendChild(type);
		
		Element target = xmlDocument.createElement("target");
		Node targetNode = xmlDocument.createTextNode(chatId);
		target.appendChild(targetNode);
		parentElement.appendChild(target);
		
		Element target2 = xmlDocument.createElement("target");
		Node targetNode2 = xmlDocument.createTextNode(chatId);
		target2.appendChild(targetNode2);
		parentElement.appendChild(target2);
		
		Transformer transformer = null;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		// Serializes the DOM with a default Transformer into a string. Closing a StringWriter
		// keeps its contents, so toString below still returns the text.
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		try {
			transformer.transform(new DOMSource(xmlDocument), result);
		} catch (TransformerException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String body = writer.toString();
		AppLog.i("Mute", "STEP mute tag: "+ body);
		return body;
	}

	private String buildRenameXml(String subject) {
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document xmlDocument = null;

		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			xmlDocument = documentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Builds a conference-info-update root holding an action of "rename-subject" and a value
		// carrying the new subject.
		Element parentElement = (Element) xmlDocument.createElement("conference-info-update");
		xmlDocument.appendChild(parentElement);
		
		Element action = xmlDocument.createElement("action");
		Node actionnode = xmlDocument.createTextNode("rename-subject");
		action.appendChild(actionnode);
		parentElement.appendChild(action);
		
		Element value = xmlDocument.createElement("value");
		Node valueNode = xmlDocument.createTextNode(subject);
		value.appendChild(valueNode);
		parentElement.appendChild(value);
		
		Transformer transformer = null;
		try {
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		try {
			transformer.transform(new DOMSource(xmlDocument), result);
		} catch (TransformerException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// writer.toString() still returns the text after close, as with buildMuteXml.
		String body = writer.toString();
		AppLog.i("Mute", "STEP change group name content: "+body);
		return body;
	}
}
