/*
 * Runs after a video thumbnail download. It Base64-encodes the bytes into a rebuilt body, saves it
 * to history and drops the "thumb" task entry. When autoDownload is set, it registers a
 * DownloadVideoContentTask under "image" and starts it. It always ends by setting the thumbnail
 * flag and waking every thread waiting on item.lock.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

class VideoThumbRunnable implements Runnable {
	
	final byte[] data;
	final DownloadVideoTask task;
	
	VideoThumbRunnable(DownloadVideoTask task, byte[] data) {
		this.task  = task;
		this.data = data;
	}
	@Override
	public void run() {
		// Base64.DEFAULT wraps lines, and that wrapped text goes into the body built by
		// FileTransfer.buildBody.
		String name = Base64.encodeToString(data, Base64.DEFAULT);
		String thumbXml =  FileTransfer.buildBody(task.item.getMessageId(), name,
				task.item.getMimeType(), task.item.getFileSize(), task.item.getThumbnailName(), task.item.getThumbnailUrl());
		
		task.item.setBody(thumbXml);
		ImHistoryStore.updateMessage(task.item);
		
		ImTaskManager.incomingTasks.remove(task.item.getConversationId()+"thumb");
		
		// With autoDownload false, only the thumbnail is stored and no content download starts
		// here.
		if(task.autoDownload) {
			AsyncTask<Void, Integer, byte[]> downloadImageTask = new DownloadVideoContentTask(this.task.item);
			// Registered under "image" before the task starts. DownloadVideoContentTask removes
			// this same key when it finishes.
			ImTaskManager.incomingTasks.put(task.item.getConversationId()+"image", downloadImageTask);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AppLog.i("ThreadPool", "Step receive video on custom executor");
				downloadImageTask.executeOnExecutor(ImManager.downloadExecutor, new Void[0]);
			} else {
				downloadImageTask.execute(new Void[0]);
			}
		}
		// Waiters are released whether or not the content download was started.
		synchronized(task.item.lock) {
			AppLog.d("IMActvity", "STEP img video download lock releasing...");
			task.item.setThumbnail(true);
			task.item.lock.notifyAll();
		}
	}
}
