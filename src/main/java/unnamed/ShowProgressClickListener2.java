/*
 * Removes dialog 1, then shows a spinner that neither back nor an outside tap can close. The
 * spinner is stored as ShowMediaActivity's static progress dialog, and after that callReloadMedia
 * is invoked.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class ShowProgressClickListener2 implements View.OnClickListener{

	final ShowMediaActivity activity;
	
	public ShowProgressClickListener2(ShowMediaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Dialog 1 is removed first so it is not left showing under the spinner.
		activity.removeDialog(1);
		ShowMediaActivity.setProgressDialog(new ProgressDialog(activity));
		ShowMediaActivity.getProgressDialog().setMessage(activity.getResources().getString(
				StringIds.progressMessage));
		ShowMediaActivity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ShowMediaActivity.getProgressDialog().setCancelable(false);
		ShowMediaActivity.getProgressDialog().setCanceledOnTouchOutside(false);
		ShowMediaActivity.getProgressDialog().show();
		ShowMediaActivity.callReloadMedia(activity);
	}
}
