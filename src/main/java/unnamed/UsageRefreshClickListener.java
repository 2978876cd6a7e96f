/*
 * On click it rebuilds dialog 0. removeDialog discards the activity's cached instance, so the
 * following showDialog(0) creates it afresh through onCreateDialog.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageRefreshClickListener implements View.OnClickListener {
	final UsageStatisticsActivity activity;
	
	public UsageRefreshClickListener(UsageStatisticsActivity activity){
    	this.activity = activity;
    }

	public void onClick(View v) {
        activity.removeDialog(0);
        activity.showDialog(0);
	}
}
