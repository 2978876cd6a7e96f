/*
 * Keeps the three tab radio buttons of ForwardIMActivity in step with the ViewPager. On each page
 * selection it records the position, checks the button matching pages 0 to 2 and unchecks the
 * other two. Moving to page 1 or 2 also hides the soft keyboard; moving to page 0 leaves it as it
 * is.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.support.v4.view.ViewPager;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardPageChangeListener implements ViewPager.OnPageChangeListener {

	final ForwardIMActivity activity;
	
	public ForwardPageChangeListener(ForwardIMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position is stored before the buttons change, so it is saved even for a position
		// above 2, which changes no button.
		ForwardIMActivity.setSelectedPosition(activity, position);
		if (position == 0){
			ForwardIMActivity.getFirstRadioButton(activity).setChecked(true);
			ForwardIMActivity.getSecondRadioButton(activity).setChecked(false);
			ForwardIMActivity.getThirdRadioButton(activity).setChecked(false);
		} else if (position == 1){
			View view = activity.getCurrentFocus();
			// With no focused view there is no window token to hide the keyboard from, so the step
			// is skipped.
			if (view != null) {  
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			ForwardIMActivity.getFirstRadioButton(activity).setChecked(false);
			ForwardIMActivity.getSecondRadioButton(activity).setChecked(true);
			ForwardIMActivity.getThirdRadioButton(activity).setChecked(false);
		} else if (position == 2){
			View view = activity.getCurrentFocus();
			if (view != null) {  
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			ForwardIMActivity.getFirstRadioButton(activity).setChecked(false);
			ForwardIMActivity.getSecondRadioButton(activity).setChecked(false);
			ForwardIMActivity.getThirdRadioButton(activity).setChecked(true);
		}
	}
}
