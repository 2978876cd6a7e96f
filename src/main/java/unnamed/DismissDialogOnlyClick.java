/*
 * For FirstLaunchActivity dialogs, a click dismisses the dialog it was built with and does nothing
 * else, unlike AcceptLaunchClick and DeclineLaunchClick, which go on to navigateToLogin.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.init.FirstLaunchActivity;

public class DismissDialogOnlyClick implements
		android.view.View.OnClickListener {
	final FirstLaunchActivity activity;
	final Dialog dialog;

	public DismissDialogOnlyClick(FirstLaunchActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View arg0) {
    	dialog.dismiss();
	}
}
