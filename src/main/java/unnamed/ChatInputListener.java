/*
 * Inserts a picked emoticon at the input's cursor and then moves the cursor to the end. On dismiss
 * it sends one delete key-down to the input.
 */
package unnamed;

import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatInputListener implements EmoticonSelectListener {
	final IMActivity activity;
	public ChatInputListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onEmoticonSelected(String emoticon) {
		String text = activity.messageInput.getText().toString();
		
		int index = activity.messageInput.getSelectionStart();
		// With no cursor, the emoticon goes at the old end and a space follows it. For example,
		// "hi" with emoticon E becomes "hiE ".
		if (index < 0) {
			index = text.length();
			text += " ";
		}

		StringBuffer sb = new StringBuffer(text);
		sb.insert(index, emoticon);

		activity.messageInput.setText(sb);
		activity.messageInput.setSelection(activity.messageInput.getText().length());
		
	}
	@Override
	public void onDismiss() {
		activity.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
		
	}

}
