/*
 * Runnable that makes the attachment grid visible and gives the attach toggle the attach icon. It
 * touches views, so it must run on their UI thread.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatBannerShower implements Runnable {
	final IMActivity activity;
	public ChatBannerShower(IMActivity a) {
		activity = a;
	}
	@Override
	public void run() {

		activity.attachmentGrid.setVisibility(View.VISIBLE);
		activity.attachToggleButton.setImageDrawable(activity.getResources()
				.getDrawable(ChatResources.ATTACH_ICON));

	}

}
