package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Starts a failed or cancelled image or video upload again from the file that its message keeps
 * (getMessageId() holds the local path). A file that can no longer be read marks the message
 * failed again.
 */
public class TransferController {

	public static void retryFileTransfer(FileTransfer item, boolean directSend) {
		// The upload restarts from the first byte.
		item.resetBytesSent();
		item.setStep(0);

		File file = new File(item.getMessageId());
		try {
			if (item instanceof ThumbnailImageMessage) {
				ImManager.uploadVideo(AppConfig.context, (ThumbnailImageMessage) item, file, directSend);
			} else {
				ImManager.uploadImage(item, Utils.readFileBytes(file), directSend);
			}
		} catch (IOException e) {
			e.printStackTrace();
			item.setStatus(MessageStatus.FAIL);
			ImHistoryStore.updateMessageStatus(item);
		}
	}
}
