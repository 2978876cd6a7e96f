/*
 * Handles the paste menu. When the chosen label equals the paste label, clipboard text is inserted
 * at the input field's cursor, and dialog 7 is removed in every case.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class PasteListener implements DialogInterface.OnClickListener {

	final IMActivity activity;
	final String[] items;

	public PasteListener(IMActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		if (items[item].equalsIgnoreCase(activity.getString(StringIds.pasteLabel))) {
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			CharSequence clipText = clipboard.getText();
			// getText can return null when the clipboard holds no text, and then nothing is
			// inserted.
			if (clipText != null) {
				// The text is inserted at the selection start without replacing the selection. For
				// example, input "hello" with the cursor at 2 and clipboard "XY" becomes
				// "heXYllo".
				activity.messageInput.getText().insert(activity.messageInput.getSelectionStart(),
						clipText);
			}
		}
		activity.removeDialog(7);
	}
}
