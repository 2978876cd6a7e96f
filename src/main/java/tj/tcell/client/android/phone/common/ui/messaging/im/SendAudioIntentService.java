/*
 * Sends a recorded audio clip in the background. onHandleIntent runs on the IntentService worker
 * thread, one intent at a time. It copies the extras into fields, finds the matching message in
 * the contact's IM session, picks a MIME type and reads the file size, then calls sendAudio.
 * sendAudio passes everything to ImManager.sendAudio and broadcasts either a created or a resend
 * action, depending on whether a new message came back.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

import unnamed.Utils;
import unnamed.AudioMessage;
import unnamed.ImManager;
import unnamed.AppLog;
import unnamed.MediaUtils;

public class SendAudioIntentService extends IntentService {

	/**
	 * Extra keys a caller must put on the intent; the service reads each of them in
	 * onHandleIntent.
	 */
	public static String needsCompExtra = "com.tcell.needsComp";
	public static String isGroupChatExtra = "com.tcell.isGroupChat";
	public static String contactIdExtra = "com.tcell.contactId";
	public static String itemIdExtra = "com.tcell.itemId";
	public static String filePathExtra = "com.tcell.filePath";
	public static String audioDurationExtra = "com.tcell.audioDuration";
	
	private String filePath = "";
	private String itemId = "";
	private boolean needsComp = false;
	private boolean isGroupChat = false;
	private String contactId = "";
	private long audioDuration = 0;

	public SendAudioIntentService() {
		super("SendAudioIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The fields are overwritten on every intent, so sendAudio reads the values of the intent
		// being handled.
		filePath = intent.getExtras().getString(filePathExtra);
		itemId= intent.getExtras().getString(itemIdExtra);
		needsComp= intent.getExtras().getBoolean(needsCompExtra,false);
		contactId= intent.getExtras().getString(contactIdExtra);
		audioDuration= intent.getExtras().getLong(audioDurationExtra);
		isGroupChat= intent.getExtras().getBoolean(isGroupChatExtra);
		
		AudioMessage item = (AudioMessage) ImManager.getSession(contactId).findMessage(itemId);
		
		AppLog.i("Audio", "STEP audio file path: "+filePath);
		AppLog.i("Audio", "STEP audio item id: "+itemId);
		AppLog.i("Audio", "STEP audio item duration: "+audioDuration);
		
		// When the extension gives no known type, audio/mp4 is used.
		String mimeType = MediaUtils.getMimeType(MediaUtils.getFileExtention(filePath));
		if(mimeType==null) {
			mimeType="audio/mp4";
		}
		File file = null;
		// A missing file still gets sent, with size "0"; a null path sends nothing.
		String sizeStr = "0";
		if(filePath!=null) {
			file= new File(filePath);
			if(file.exists()) {
				sizeStr=String.valueOf(file.length());
			}
			sendAudio(filePath, mimeType, audioDuration, sizeStr, item);
		}
	}
	
	public void sendAudio(String filePath, String mimeType,long duration,String size, AudioMessage audioMessage) {
		try {
			AudioMessage item = (AudioMessage) ImManager.sendAudio(contactId, filePath,
				mimeType,audioDuration, Long.parseLong(size), audioMessage, needsComp, isGroupChat);
			
			// A non-null result is a newly created message: its file is stored under its
			// conversation id and the created action is broadcast. A null result broadcasts the
			// resend action with the conversation id of the message passed in. Any exception,
			// including a size that Long.parseLong rejects, is printed and no broadcast is sent.
			if(item!=null) {
				Utils.storeFileUri(item.getConversationId(), filePath);
				Utils.sendAudioBroadcast(ImManager.audioItemCreatedAction,item.getConversationId(),contactId,this.filePath);
			} else {
				Utils.sendAudioBroadcast(ImManager.audioItemResendAction,audioMessage.getConversationId(),contactId,this.filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
