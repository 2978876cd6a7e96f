/*
 * Moves the ForwardIMActivity pager to page 0 when this radio button becomes checked.
 */
package unnamed;

import android.widget.CompoundButton;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class SelectFirstTabListener implements CompoundButton.OnCheckedChangeListener{

	final ForwardIMActivity activity;

	public SelectFirstTabListener(ForwardIMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		// Unchecking also fires this callback and is ignored, so only the newly checked button
		// moves the pager.
		if (isChecked){
			ForwardIMActivity.getViewPager(activity).setCurrentItem(0);
		}
	}
}
