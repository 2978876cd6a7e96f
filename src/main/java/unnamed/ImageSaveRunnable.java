/*
 * Saves downloaded image bytes off the UI thread through ImManager.saveImage. A non-null saved
 * name marks the item COMPLETED, and null marks it FAIL, in memory and in history. Then a status
 * broadcast carries the conversation id and the stream is closed.
 */
package unnamed;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ImageSaveRunnable implements Runnable {
	final DownloadImageTask task;
	final ByteArrayInputStream stream;
	ImageSaveRunnable(DownloadImageTask task, ByteArrayInputStream stream) {
		this.task = task;
		this.stream = stream;
	}
	@Override
	public void run() {
		// task.item is already declared as FileTransfer in DownloadImageTask, so this cast cannot
		// fail.
		String name = ImManager.saveImage(stream, (FileTransfer)task.item);

		if (name != null) {
			task.item.setStatus(MessageStatus.COMPLETED);
			
			int count = ImHistoryStore.updateStatus(task.item, MessageStatus.COMPLETED);
			AppLog.i("Img", "STEP image item to be added count 1: " + count);
		} else {
			task.item.setStatus(MessageStatus.FAIL);
			int count = ImHistoryStore.updateStatus(task.item, MessageStatus.FAIL);
			
			if(count > 0) {
			}
		}
		// Sent on both outcomes, so listeners always learn that the item's status changed.
		Intent intent = new Intent(ImManager.imStatusReceivedAction);
		intent.putExtra("imItemId", task.item.getConversationId());
		AppConfig.context.sendBroadcast(intent);
		// Closing a ByteArrayInputStream has no effect on its data, so doing it after the save is
		// only tidy-up.
		try {
			this.stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
