/*
 * Saves received audio through ImManager.saveAudio on its own thread. A non-null name marks the
 * message COMPLETED, and null marks it FAIL, in memory and in history. Then a status broadcast
 * names the conversation id and the stream is closed.
 */
package unnamed;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class ReceiveAudioRunnable implements Runnable {
	final ReceiveAudioTask task;
	final ByteArrayInputStream stream;
	ReceiveAudioRunnable(ReceiveAudioTask task, ByteArrayInputStream stream) {
		this.task = task;
		this.stream = stream;
	}
	@Override
	public void run() {
		String name = ImManager.saveAudio(stream, task.item);

		if (name != null) {
			task.item.setStatus(MessageStatus.COMPLETED);
			
			int count = ImHistoryStore.updateStatus(task.item, MessageStatus.COMPLETED);
			
			// ImManager.updateItem runs only when the history update changed at least one row. A
			// zero count leaves only the in-memory status changed.
			if(count > 0) {
				ImManager.updateItem(task.item);
			}
		} else {
			task.item.setStatus(MessageStatus.FAIL);
			
			int count = ImHistoryStore.updateStatus(task.item, MessageStatus.FAIL);
			
			if(count > 0) {
				ImManager.updateItem(task.item);
			}
		}
		// Broadcast on both outcomes, after the history update, so receivers reading history see
		// the new status.
		Intent intent = new Intent(ImManager.imStatusReceivedAction);
		intent.putExtra("imItemId", task.item.getConversationId());
		AppConfig.context.sendBroadcast(intent);
		try {
			this.stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
