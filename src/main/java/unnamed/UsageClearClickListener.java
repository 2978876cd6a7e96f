/*
 * Dialog button listener that resets usage statistics through
 * UsageStatisticsActivity.resetStatistics for any button, since which is not checked.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageClearClickListener implements DialogInterface.OnClickListener {
	final UsageStatisticsActivity activity;
	
	public UsageClearClickListener(UsageStatisticsActivity activity){
    	this.activity = activity;
    }

	public void onClick(DialogInterface dialog, int which) {
		UsageStatisticsActivity.resetStatistics(activity);
	}
}
