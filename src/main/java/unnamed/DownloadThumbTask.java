/*
 * Downloads a file-transfer item's thumbnail, passing the thumbnail name and the flag false to the
 * helper. A 200 response's bytes go to a ThumbEncodeRunnable on a new thread. Any other status
 * marks the item FAIL, broadcasts its id, sets the thumbnail flag and wakes every thread waiting
 * on item.lock. Cancellation only records FAIL, with no broadcast and no notify.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class DownloadThumbTask extends AsyncTask<Void, Integer, byte[]> {
	FileTransfer item;
	public int progressCount = 0;

	@Override
	protected void onPostExecute(byte[] result) {
			onDownloaded(result);
	}

	public DownloadThumbTask(FileTransfer item) {
		this.item = item;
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
		// item is assigned in the constructor, and this check keeps a null item from throwing
		// during cancellation.
		if (item != null) {
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
		}
	}
	
	protected void onDownloaded(byte[] data) {
		super.onPostExecute(data);
		if(data != null) {	

			Thread thread = new Thread(new ThumbEncodeRunnable(this, data));
			thread.start();
		} else {
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateStatus(item, MessageStatus.FAIL);
			Intent intent = new Intent(ImManager.imStatusReceivedAction);
			intent.putExtra("imItemId", item.getConversationId());
			AppConfig.context.sendBroadcast(intent);
			// The flag is set even though no thumbnail data arrived, so threads blocked on
			// item.lock are released on failure too. notifyAll must run while holding the lock.
			synchronized (item.lock) {
				item.setThumbnail(true);
				item.lock.notifyAll();
			}
		}
	}
}
