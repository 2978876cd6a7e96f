/*
 * Passes the clicked row position to the choice callback and then dismisses the dialog, so the
 * callback always runs while the dialog is still showing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {

	final ContactFragment2 fragment;
	final ResultCallback choiceCallback;
	final MessageDialog dialog;

	DialogItemClickListener(ContactFragment2 caller, ResultCallback callback, MessageDialog dialog) {
		this.fragment = caller;
		this.choiceCallback = callback;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		choiceCallback.onChoiceSelected(position);
		dialog.dismiss();
	}

}
