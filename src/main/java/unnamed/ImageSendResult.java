/*
 * Applies the outcome of an upload held by an UploadAudioBytesTask to the matching chat message.
 * The upload counts as successful only when fileUrl is non-null and responseCode is 200. In that
 * case the first message in the contact's session with the same conversation ID, compared
 * case-insensitively, is marked delivered. It is then written back to the session map and local
 * history, broadcast, and announced to the peer with the file URL. Otherwise that message is
 * marked failed and a broadcast carries its ID.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

/**
 * A {@link Runnable} which updates a message's send status in {@link ImManager} and the save status
 * in the database.
 */
class ImageSendResult implements Runnable {

    /**
     * Supplies the message item, the HTTP status and the sendFlag that picks the notification
     * route.
     */
    final UploadAudioBytesTask transfer;
    final String fileUrl;

    ImageSendResult(UploadAudioBytesTask transfer, String fileUrl) {
        this.transfer = transfer;
        this.fileUrl = fileUrl;
    }

    @Override
    public void run() {
        try {
            AppLog.i("Send video","STEP image chat/to uri: " + transfer.item.getContactName());
            AppLog.i("Send video","STEP image group chat: " + transfer.sendFlag);
            Conversation filesession = ImManager.getSession(transfer.item.getContactName());
            ArrayList<ChatMessage> fileTedmessages = filesession.getMessages();
            if(fileUrl!=null && transfer.responseCode==200){
                for(int f=0; f<fileTedmessages.size(); f++){
                    ChatMessage fi = fileTedmessages.get(f);
                    if(transfer.item.getConversationId().equalsIgnoreCase(fi.getConversationId())){
                        // Throws ClassCastException if the matched message is not a FileTransfer,
                        // since only NullPointerException is caught below.
                        FileTransfer file = (FileTransfer) fi;
                        file.setStatus(MessageStatus.DELIVERED_TO_SERVER);
                        // Removing and re-inserting at index f keeps the list order while the
                        // updated list is stored back into the session and the shared sessions
                        // map.
                        fileTedmessages.remove(fi);
                        fileTedmessages.add(f, fi);
                        filesession.setMessages(fileTedmessages);
                        ImManager.sessions.put(file.getContactName(), filesession);
                        //update local db
                        ImHistoryStore.updateMessageStatus(file);

                        Utils.sendImActionBroadcast(ImManager.imStatusReceivedAction);

                        //send imdn cpim message
                        int cpimResult;
                        // With sendFlag false the CPIM notice goes to the contact's SIP URI
                        // through pjsua, and the pending task keyed by the conversation ID plus
                        // "imageout" is dropped; otherwise GroupInfoActions sends it.
                        if(!transfer.sendFlag){
                            pj_str_t sip = BuddyManager.toPjString(transfer.item.getContactName());
                            pj_str_t content_type = pjsua.pj_str_copy("message/cpim");
                            ImTaskManager.outgoingTasks.remove(transfer.item.getConversationId()+"imageout");
                            //Create IMDN message
                            pj_str_t body = pjsua.pj_str_copy(ImManager.buildImdnImageMessage(ChatEventType.IMAGE, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>", transfer.item.getConversationId(), fileUrl, "application/vnd.gsma.rcs-ft-http+xml"));
                            // The conversation ID must parse as an integer here, or
                            // Integer.valueOf throws.
                            cpimResult = pjsua.im_send2(AccountManager.getCurrentAccount().getAccountId(), sip, content_type, body, null,Integer.valueOf(transfer.item.getConversationId()));
                        }else{
                            cpimResult = GroupInfoActions.getInstance().sendImage(transfer.item.getContactName(), fileUrl, transfer.item.getConversationId());
                        }
                        // Any result other than pjsuaConstants.g is only logged, and the message
                        // stays marked delivered.
                        if(cpimResult!= pjsuaConstants.g){
                            AppLog.e("IMManager", "Send image results with an error: "+cpimResult);
                        }
                        // Only the first matching message is updated.
                        break;
                    }
                }
            }else{
                for(int f=0; f<fileTedmessages.size(); f++){
                    ChatMessage fi = fileTedmessages.get(f);
                    if(transfer.item.getConversationId().equalsIgnoreCase(fi.getConversationId())){
                        fi.setStatus(MessageStatus.FAIL);
                        fileTedmessages.remove(fi);
                        fileTedmessages.add(f, fi);
                        filesession.setMessages(fileTedmessages);
                        ImManager.sessions.put(fi.getContactName(), filesession);
                        //update local db
                        ImHistoryStore.updateMessageStatus(fi);
                        Intent fileIntent = new Intent(ImManager.imStatusReceivedAction);
                        fileIntent.putExtra("imItemId", transfer.item.getConversationId());
                        AppConfig.context.sendBroadcast(fileIntent);
                        break;
                    }
                }
            }
        }catch (NullPointerException e){
            // A null session, message list or current account ends the update here with only a
            // stack trace.
            e.printStackTrace();
        }
    }


}
