/*
 * Once an adapter exists, a long click sets historyCleared and hides the input panel, keyboard and
 * attachment views. It then shows the status and bottom panels and redraws the list. It returns
 * false, so the long click is not consumed.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatLongClickListener implements View.OnLongClickListener {
	final IMActivity activity;
	public ChatLongClickListener(IMActivity a) {
		activity = a;
	}
	@Override
	public boolean onLongClick(View v) {

		if (activity.messageAdapter != null) {
			activity.historyCleared = true;
			activity.inputPanel.setVisibility(View.GONE);
			activity.hideSoftKeyboard();
			activity.hideAttachmentGrid();
			activity.dismissAttachmentPopup();
			activity.statusPanel.setVisibility(View.VISIBLE);
			activity.bottomPanel.setVisibility(View.VISIBLE);
			activity.messageAdapter.notifyDataSetChanged();
		}

		return false;
	}

}
