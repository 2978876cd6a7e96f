/*
 * Checks the phone field when submit is pressed: an empty number shows the confirmation dialog
 * with key 10001, a number failing isPhoneNumberInvalid shows key 10021, and a number passing both
 * checks calls requestPasswordReset.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {
	final ResetPasswordFragment fragment;

	ResetPasswordClickListener(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Emptiness is tested first because isPhoneNumberInvalid returns false for an empty field.
		if(fragment.isPhoneNumberEmpty()){
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle args = new Bundle();
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10001);
			dialog.setArguments(args);
			dialog.show(fragment.getActivity().getSupportFragmentManager(), "wirofonDialogFragment");

		}
		else if(fragment.isPhoneNumberInvalid()){
			ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
			Bundle args = new Bundle();
			args.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10021);
			dialog.setArguments(args);
			dialog.show(fragment.getActivity().getSupportFragmentManager(), "wirofonDialogFragment");
		}
		else {
			fragment.requestPasswordReset();
		}
	}
}
