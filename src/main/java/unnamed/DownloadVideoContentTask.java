/*
 * Downloads the content for a thumbnail-bearing message in an AsyncTask. It is normally started by
 * VideoThumbRunnable and registered under the "image" key. A 200 response's bytes are streamed to
 * a VideoSaveRunnable on a new thread. Any other status marks the message FAIL in memory and
 * history and broadcasts its conversation id.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

public class DownloadVideoContentTask extends AsyncTask<Void, Integer, byte[]> {

	ThumbnailImageMessage item;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(byte[] result) {
			onDownloaded(result);
	}

	public DownloadVideoContentTask(ThumbnailImageMessage item) {	
		this.item = item;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		// Uses the message's thumbnail URL with the flag true, the same call shape as
		// DownloadImageTask.
		HttpResponse response = HttpHelper.downloadWithProgressAlt(this.item.getThumbnailUrl(), AppConfig.context, true, this, item);
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			return response.getBodyBytes();
		} else {
			return null;
		}
	}
	
	protected void onDownloaded(byte[] result) {
		super.onPostExecute(result);
		if(result!=null) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(result);

			Thread thread = new Thread(new VideoSaveRunnable(this, inputStream));
			thread.start();
		} else {
			item.setStatus(MessageStatus.FAIL);
			int count = ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
			
			if(count > 0) {
			}
			
			Intent intent = new Intent(ImManager.imStatusReceivedAction);
			intent.putExtra("imItemId", item.getConversationId());
			AppConfig.context.sendBroadcast(intent);
		}
		// Removes the "image" key, the same suffix VideoThumbRunnable uses when it puts this task
		// into incomingTasks, so the entry goes on both outcomes.
		ImTaskManager.incomingTasks.remove(item.getConversationId()+"image");
	}
	
	public void updateProgress(int total) {
		this.progressCount++;
		item.setBytesSent(total);
		
		Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction, item.getConversationId());
	}
}
