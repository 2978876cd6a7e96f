/*
 * Applies an audio upload's outcome to the in-memory conversation and to history, off the UI
 * thread. It finds the conversation by contact name, then the first message whose conversation id
 * matches the item's, ignoring case. On success the message becomes DELIVERED_TO_SERVER, and the
 * server body gains a playing-length element. The body is then sent as a CPIM message through
 * pjsua or through GroupInfoActions, depending on task.viaSip. Otherwise the message is marked
 * FAIL. The "audioout" entry is removed only when a matching message is found.
 */
package unnamed;

import android.content.Intent;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

class UploadAudioResultRunnable implements Runnable {
	final String result;
	final UploadAudioTask task;
	UploadAudioResultRunnable(UploadAudioTask task, String result) {
		this.task = task;
		this.result = result;
	}

	@Override
	public void run() {
		try {
			Conversation conv = ImManager.getSession(task.item.getContactName());
			ArrayList<ChatMessage> messages = conv.getMessages();

			// Both a body and status 200 are needed. A 200 with a null body fails, and a missing
			// response (code -1) fails.
			boolean fileTransferSuceeded = result != null && task.responseCode == HttpURLConnection.HTTP_OK;
			if(fileTransferSuceeded) {
				for(int i = 0; i< messages.size(); i++) {
					ChatMessage msg = messages.get(i);
					if(task.item.getConversationId().equalsIgnoreCase(msg.getConversationId())) {
						// The matching message must be an AudioMessage. Only NullPointerException
						// is caught below.
						AudioMessage changedMsg = (AudioMessage)msg;
						changedMsg.setStatus(MessageStatus.DELIVERED_TO_SERVER);
						// Removing the message and re-adding it at index i keeps its position. The
						// session map then gets the updated list.
						messages.remove(msg);
						messages.add(i, changedMsg);
						conv.setMessages(messages);
						ImManager.sessions.put(changedMsg.getContactName(), conv);
						ImHistoryStore.updateMessageStatus(changedMsg);
						Utils.sendBroadcastAction(ImManager.imStatusReceivedAction);
						ImTaskManager.outgoingTasks.remove(task.item.getConversationId()+"audioout");

						// Send the file info to the contact
						pj_str_t to = BuddyManager.toPjString(task.item.getContactName());
						pj_str_t type = pjsua.pj_str_copy("message/cpim");
						AppLog.i("Audio", "STEP audio result data: " + result);
						// Integer division truncates the end time. For example, 12345 becomes 12.
						// If the body cannot be parsed, addPlayingLength returns null.
						String newData = task.addPlayingLength(result, (int)(changedMsg.getEndTime()/1000));
						AppLog.i("Audio", "STEP audio result data 2: " + newData);

						int b;
						// viaSip false sends a CPIM message through pjsua. true hands the contact
						// name, body and id to GroupInfoActions.
						if(!task.viaSip) {
							pj_str_t body = pjsua.pj_str_copy(ImManager.buildImdnAudioMessage(ChatEventType.AUDIO, "<sip:anonymous@anonymous.invalid>",
									"<sip:anonymous@anonymous.invalid>",
									task.item.getConversationId(), newData,
									"application/vnd.gsma.rcs-ft-http+xml"));
							// The conversation id is parsed as an Integer here, so it must be a
							// decimal number string.
							b = pjsua.im_send2(AccountManager.getCurrentAccount().getAccountId(), to, type, body, null, Integer.valueOf(task.item.getConversationId()));
						} else {
							String to2 = task.item.getContactName();
							String body2 = newData;
							String id = task.item.getConversationId();
							b = GroupInfoActions.getInstance().sendImage(to2, body2, id);
						}

						// A send error is only logged. The message keeps DELIVERED_TO_SERVER in
						// memory and history.
						if(b != pjsuaConstants.PJ_SUCCESS) {
							AppLog.e("IMManager", "Send image results with an error: " + b);
						}
						break;
					}
				}

				return;
			} else {
				for(int i = 0; i< messages.size(); i++) {
					ChatMessage msg = messages.get(i);
					if(task.item.getConversationId().equalsIgnoreCase(msg.getConversationId())) {
						msg.setStatus(MessageStatus.FAIL);
						messages.remove(msg);
						messages.add(i, msg);
						conv.setMessages(messages);
						ImManager.sessions.put(msg.getContactName(), conv);
						ImHistoryStore.updateMessageStatus(msg);

						Intent intent = new Intent(ImManager.imStatusReceivedAction);
						intent.putExtra("imItemId", task.item.getConversationId());
						AppConfig.context.sendBroadcast(intent);
						ImTaskManager.outgoingTasks.remove(task.item.getConversationId()+"audioout");
						break;
					}
				}
				return;
			}
		} catch(NullPointerException npe) {
			npe.printStackTrace();
		}
	}
}
