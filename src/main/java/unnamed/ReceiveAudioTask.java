/*
 * Downloads a received audio message in an AsyncTask, using downloadWithProgress rather than the
 * Alt variant the image and video tasks call. A 200 response's bytes are streamed to a
 * ReceiveAudioRunnable on a new thread. Any other status marks the message FAIL and broadcasts its
 * id. The "audioin" entry in incomingTasks is removed on both outcomes.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

public class ReceiveAudioTask extends AsyncTask<Void, Integer, byte[]> {
	
	AudioMessage item;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(byte[] result) {
			onDownloaded(result);
	}

	public ReceiveAudioTask(AudioMessage item) {
		this.item = item;
		AppLog.i("Audio", "STEP audio start @ReceiveAudioAsyncTask item ref: " + this.item.toString());
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		// The first argument comes from getSentTimeText, and the flag is true. This task is passed
		// so progress goes through updateProgress.
		HttpResponse response = HttpHelper.downloadWithProgress(this.item.getSentTimeText(), AppConfig.context, 
				true, this, item);
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			return response.getBodyBytes();
		} else {
			return null;
		}
	}
	
	protected void onDownloaded(byte[] data) {
		super.onPostExecute(data);
		
		if(data != null) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

			Thread thread = new Thread(new ReceiveAudioRunnable(this, inputStream));
			thread.start();
		} else {
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
			Intent intent = new Intent(ImManager.imStatusReceivedAction);
			intent.putExtra("imItemId", item.getConversationId());
			AppConfig.context.sendBroadcast(intent);
		}
		// Removed right after the save thread starts, not when saving finishes.
		ImTaskManager.incomingTasks.remove(item.getConversationId()+"audioin");
	}
	
	/**
	 * Unlike the image tasks, total is stored through setReceivedBytes. A progress broadcast then
	 * carries the conversation id.
	 */
	public void updateProgress(int total) {
		this.progressCount++;
		item.setReceivedBytes(total);
		AppLog.i("Audio", "STEP audio start @doProgress item ref: " + item.toString());
		Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction, item.getConversationId());
	}

}
