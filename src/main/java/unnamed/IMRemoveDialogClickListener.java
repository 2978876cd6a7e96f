/*
 * The only effect of a view click is removing addressee dialog 20, so the activity builds that
 * dialog afresh the next time it is shown.
 */
package unnamed;

import android.view.View;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Closes the addressee dialog (20).
 */
public class IMRemoveDialogClickListener implements View.OnClickListener {
	final IMActivity activity;
	public IMRemoveDialogClickListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.removeDialog(20);
	}

}
