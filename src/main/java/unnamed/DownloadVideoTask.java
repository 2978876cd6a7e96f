/*
 * Downloads a video message's thumbnail by its thumbnail name. The autoDownload choice is passed
 * to VideoThumbRunnable, which encodes the bytes and may start the content download. On failure
 * the message is marked FAIL in memory and history, ImManager.updateItem is called, a status
 * broadcast is sent, and waiters on item.lock are released. Cancellation only records FAIL.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class DownloadVideoTask extends AsyncTask<Void, Integer, byte[]> {
	ThumbnailImageMessage item;
	/**
	 * Read by VideoThumbRunnable. When true, a DownloadVideoContentTask follows a successful
	 * thumbnail download.
	 */
	boolean autoDownload = false;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(byte[] result) {
			onDownloaded(result);
	}

	public DownloadVideoTask(ThumbnailImageMessage item, boolean autoDownload) {
		this.item = item;
		this.autoDownload = autoDownload;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		HttpResponse response = HttpHelper.downloadWithProgressAlt(this.item.getThumbnailName(), AppConfig.context, false, this, item);
		if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
			return response.getBodyBytes();
		} else {
			return null;
		}
	}
	
	/**
	 * Called when the request was cancelled -- is not invoked when the request finishes
	 * 
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (item != null) {
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
		}
	}
	
	protected void onDownloaded(byte[] data) {
		super.onPostExecute(data);
		if(data != null) {	

			Thread thread = new Thread(new VideoThumbRunnable(this, data));
			thread.start();
		} else {
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
			// Unlike DownloadThumbTask, the failure path also passes the item to
			// ImManager.updateItem.
			ImManager.updateItem(item);

			Intent intent = new Intent(ImManager.imStatusReceivedAction);
			intent.putExtra("imItemId", item.getConversationId());
			AppConfig.context.sendBroadcast(intent);
			// The thumbnail flag is set and all waiters are woken even on failure, so nothing
			// stays blocked on item.lock.
			synchronized (item.lock) {
				AppLog.d("IMActvity", "STEP img video download lock releasing...");
				item.setThumbnail(true);
				item.lock.notifyAll();
			}
		}
	}
}
