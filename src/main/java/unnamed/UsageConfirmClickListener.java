/*
 * On click it resets usage statistics through UsageStatisticsActivity.resetStatistics, then
 * dismisses the stored dialog. The reset comes first, so it happens even if the dismissal throws.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageConfirmClickListener implements View.OnClickListener {
	final UsageStatisticsActivity activity;
	final Dialog dialog;
	
	public UsageConfirmClickListener(UsageStatisticsActivity activity, Dialog dialog){
    	this.activity = activity;
    	this.dialog = dialog;
    }

	public void onClick(View v) {
		UsageStatisticsActivity.resetStatistics(activity);
		dialog.dismiss();
	}
}
