/*
 * Popup dismiss listener that keeps the activity reference but does nothing when the popup closes.
 */
package unnamed;

import android.widget.PopupWindow;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatPopupDismissListener implements PopupWindow.OnDismissListener {
	final IMActivity activity;
	public ChatPopupDismissListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onDismiss() {
	}

}
