/*
 * Click handler that finishes the ShowMediaActivity given to its constructor, whichever view it is
 * attached to.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class FinishActivityClickListener implements View.OnClickListener{
	final ShowMediaActivity activity;

	public FinishActivityClickListener(ShowMediaActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
