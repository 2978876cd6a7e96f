/*
 * Counts down the pincode-entry window for ResendPincodeResetPwFragment and writes the remaining
 * time as mm:ss into its timer text on each tick. It sets the fragment's static timerRunning flag
 * to true on every tick and to false on finish. When time runs out it shows the timeout message in
 * red, adds a TimeoutDialogFragment whose result returns under request code 20014, and sends
 * message 100 to the fragment's uiHandler.
 */
package unnamed;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

class ResendCountdownTimer extends CountDownTimer {
	final ResendPincodeResetPwFragment fragment;

	ResendCountdownTimer(ResendPincodeResetPwFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		ResendPincodeResetPwFragment.timerRunning = true;
		
		long millis = millisUntilFinished;
		
		// Example: 125000 ms gives sec 125 and min 2, so the parts become "02:" and "05", and the
		// text reads "02:05".
		long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
		long min = sec / 60;
		String minuteString = String.valueOf(min);
		String secondString = String.valueOf(sec - (60 * min));

		// Shown as mm:ss, each part padded to two digits
		int amountOfDigits = minuteString.length();
		if (amountOfDigits == 2) {
			minuteString = minuteString + ":";
		}
		else {
			minuteString = "0" + minuteString + ":";
		}
		
		int amountOfDigitsSec = secondString.length();
		if (amountOfDigitsSec == 2) {
			secondString = minuteString + secondString;
		}
		else {
			secondString = minuteString + "0" + secondString;
		}
		
		fragment.timerTextView.setText(secondString);
	}

	@Override
	public void onFinish() {
		ResendPincodeResetPwFragment.timerRunning = false;
		
		String timeoutMessage = fragment.getResources().getString(StringIds.codeTimeoutMessage);
		Spannable spannable = new SpannableString(timeoutMessage);
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, timeoutMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		fragment.timerTextView.setText(spannable);
		
		TimeoutDialogFragment dialog = new TimeoutDialogFragment();
		// The target is looked up by tag, so the dialog result goes to whichever fragment was
		// added as accountResetPwTwo.
		dialog.setTargetFragment(fragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountResetPwTwo"), 20014);
		FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(dialog, "codeActivationTimeoutDialogFragment");
		// commitAllowingStateLoss avoids the IllegalStateException that commit throws if the timer
		// ends after the activity has saved its state.
		ft.commitAllowingStateLoss();
		
		fragment.uiHandler.sendEmptyMessage(100);
	}
}
