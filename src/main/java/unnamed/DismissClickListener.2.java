/*
 * Click handler that only dismisses the dialog passed to its constructor and has no other effect.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final RecentCallsDialogFragment owner;

	final Dialog dialog;

	DismissClickListener(final RecentCallsDialogFragment owner, final Dialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View view) {
		dialog.dismiss();
	}
}
