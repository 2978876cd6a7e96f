/*
 * Turns an image file into a full-size JPEG at quality 50 and a 122x122 thumbnail at quality 40,
 * and hands both byte arrays, the JPEG size and the message to the activity's storeImageMessage.
 * It lowers its thread's priority before the work starts. If decoding runs out of memory, it tries
 * again at half resolution. Exceptions are printed, and a run that fails to decode stores nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ThumbnailRunnable implements Runnable {

	final IMActivity activity;
	final String path;
	final String fileName;
	final String caption;
	final FileTransfer message;

	public ThumbnailRunnable(IMActivity activity, String path, String fileName, String caption,
			FileTransfer message) {
		this.activity = activity;
		this.path = path;
		this.fileName = fileName;
		this.caption = caption;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			int mTransformPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
			// setThreadPriority acts on the calling thread, so this lowering only has a point when
			// run() executes on a worker thread.
			android.os.Process.setThreadPriority(mTransformPriority);
	
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError oom) {
				// retry at half resolution
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 keeps every other pixel in each dimension: a 4000x3000 image
					// decodes as 2000x1500, a quarter of the memory.
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(path, options);
				} catch (Exception | OutOfMemoryError ex) {
					ex.printStackTrace();
				}
			}
			// extractThumbnail center-crops and scales to 122x122 and returns null for a null
			// bitmap, so a failed decode leaves both values null.
			Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 122, 122);
	
			if (bitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.JPEG, 50, bos);
				// size is the JPEG byte count taken before writeMetadata receives the stream.
				int size = bos.size();
				// The full bitmap is recycled once compressed and must not be used after this
				// point.
				bitmap.recycle();
	
				if (MediaUtils.shouldWriteMetadata(fileName))
					try {
						MetadataWriter.writeMetadata(path, bos);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
	
				if (thumbnailBitmap != null) {
					ByteArrayOutputStream thumbOut = new ByteArrayOutputStream();
					// The thumbnail is rotated by the angle read from the file's EXIF data before
					// it is compressed.
					thumbnailBitmap = ImDraftStore.rotateBitmap(thumbnailBitmap, Utils.getExifRotation(path));
					thumbnailBitmap.compress(CompressFormat.JPEG, 40, thumbOut);
	
					// storeImageMessage runs only when both the full bitmap and the thumbnail
					// exist.
					this.activity.storeImageMessage(path, caption, fileName, bos.toByteArray(),
							thumbOut.toByteArray(), size, message);
	
					try {
						// The streams are closed after storing, and a close error is only printed.
						thumbOut.close();
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
				}
	
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
