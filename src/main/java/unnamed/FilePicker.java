package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the chooser that picks a video from the gallery or another content app; the result comes
 * back to the chat screen's RESULT_VIDEO branch, which reads the picked Uri.
 */
public class FilePicker {

	public static Intent buildIntent(Context context, String title) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return Intent.createChooser(intent, title);
	}
}
