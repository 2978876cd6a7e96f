/*
 * On click it only dismisses the stored dialog, unlike UsageConfirmClickListener, which resets the
 * statistics before dismissing.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageCancelClickListener implements View.OnClickListener {
	final UsageStatisticsActivity activity;
	final Dialog dialog;
	
	public UsageCancelClickListener(UsageStatisticsActivity activity, Dialog dialog){
    	this.activity = activity;
    	this.dialog = dialog;
    }

	public void onClick(View v) {
		dialog.dismiss();
	}
}
