/*
 * Click handler that finishes the ForwardIMActivity given to its constructor, whichever view it is
 * attached to.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class FinishForwardClickListener implements View.OnClickListener{
	final ForwardIMActivity activity;

	public FinishForwardClickListener(ForwardIMActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
