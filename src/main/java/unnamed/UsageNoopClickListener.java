/*
 * DialogInterface click listener for UsageStatisticsActivity whose onClick takes no action,
 * whatever button index it receives.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageNoopClickListener implements DialogInterface.OnClickListener {
	final UsageStatisticsActivity activity;
	
	public UsageNoopClickListener(UsageStatisticsActivity activity){
    	this.activity = activity;
    }

	public void onClick(DialogInterface dialog, int which) {}
}
