/*
 * Keeps ShowMediaActivity's current position and headers in step with the pager. The header shows
 * a one-based counter over the item count, and the sub-header shows the item's formatted
 * timestamp. Every scroll callback also shows the bars.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaPageChangeListener implements ViewPager.OnPageChangeListener{

	final ShowMediaActivity activity;
	
	public MediaPageChangeListener(ShowMediaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// onPageScrolled fires repeatedly while dragging, and its position is the leftmost visible
		// page. So mid-swipe from page 2 to page 3, the header still shows page 2.
		activity.showBars();
		ShowMediaActivity.setCurrentPosition(activity,position);
		ShowMediaActivity.getHeaderText(activity).setText(String.format("%s / %s", ShowMediaActivity.getCurrentPosition(activity)+1,ShowMediaActivity.getMediaItems(activity).size()));
		ShowMediaActivity.getSubHeaderText(activity).setText(Utils.formatDateTime(((FileTransfer) ShowMediaActivity.getMediaItems(activity).get(ShowMediaActivity.getCurrentPosition(activity))).getTimestamp().longValue()));
	}

	@Override
	public void onPageSelected(int position) {
		ShowMediaActivity.setCurrentPosition(activity,position);
		// Position 0 in a list of 5 gives "1 / 5".
		ShowMediaActivity.getHeaderText(activity).setText(String.format("%s / %s", ShowMediaActivity.getCurrentPosition(activity)+1,ShowMediaActivity.getMediaItems(activity).size()));
		// The cast requires every item to be a FileTransfer.
		ShowMediaActivity.getSubHeaderText(activity).setText(Utils.formatDateTime(((FileTransfer) ShowMediaActivity.getMediaItems(activity).get(ShowMediaActivity.getCurrentPosition(activity))).getTimestamp().longValue()));
	}

}
