package unnamed;

import android.os.Handler;
import android.os.Looper;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

/**
 * Handler of the media viewer, bound to the looper it is given (the main one), so that work posted
 * to it from a background thread runs where it may touch the screen's views.
 */
public class MediaHandler extends Handler {

	final ShowMediaActivity activity;

	public MediaHandler(ShowMediaActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}
}
