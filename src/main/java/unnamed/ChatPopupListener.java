/*
 * Keyboard listener that dismisses the activity's attachment popup when the keyboard hides, if the
 * popup is showing. Height changes are ignored.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatPopupListener implements KeyboardListener {
	final IMActivity activity;
	public ChatPopupListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onHeightChanged(int heightChange) {
		
	}
	@Override
	public void onHide() {
		
		if (IMActivity.getAttachmentPopup(activity).isShowing()) {
			IMActivity.getAttachmentPopup(activity).dismiss();
		}
		
	}

}
