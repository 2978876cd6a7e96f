/*
 * Uploads a byte payload for a file-transfer item with HttpHelper.uploadMedia to the configured
 * server, passing port "443". The file name derived from the message id serves as both auth name
 * and password. A response sets responseCode and the body text. A null response leaves the code at
 * -1 and the result null. The result is handed to an ImageSendResult on a new thread.
 */
package unnamed;

import android.os.AsyncTask;

public class UploadAudioBytesTask extends AsyncTask<Void, Integer, String> {
	private byte[] payload;
	/**
	 * -1 means no HTTP response was received.
	 */
	int responseCode = -1;
	FileTransfer item;
	boolean sendFlag;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(String result) {
			onUploaded(result);
	}

	public UploadAudioBytesTask(FileTransfer item, byte[] data, boolean sendFlag) {
		this.item = item;
		this.payload = data;
		this.sendFlag = sendFlag;
	}

	@Override
	protected String doInBackground(Void... params) {
		String body = null;
		String authName = MediaUtils.getFileName(item.getMessageId());
		String authPassword = MediaUtils.getFileName(item.getMessageId());
		HttpResponse response = HttpHelper.uploadMedia(AppConfig.ftHttpServerUrl, "443", authName, item.getMimeType(), authPassword, payload,
				item.getData(), AppConfig.context, this);
		if (response != null) {
			responseCode = response.getStatusCode();
			body = response.getBodyText();
		}
		return body;
	}
	
	
	protected void onUploaded(String result) {
		super.onPostExecute(result);
		Thread thread = new Thread(new ImageSendResult(this, result));
		thread.start();
	}	
	
	/**
	 * Stores total as bytes sent and broadcasts progress for the item's conversation id.
	 */
	public void updateProgress(int total) {
		this.progressCount++;
		item.setBytesSent(total);
		
		Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction, item.getConversationId());
	}
}
