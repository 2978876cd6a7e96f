/*
 * Counts down the activation time limit for ActivationStepTwoFragment and writes the time left as
 * mm:ss into its countdownText on each tick. When the time runs out, it replaces that text with a
 * red timeout message and opens a timeout dialog, whose result goes back to the fragment through
 * request code 20014.
 */
package unnamed;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.support.v4.app.FragmentTransaction;

class ActivationCountdownTimer extends CountDownTimer {
	private final ActivationStepTwoFragment outerFragment;
	
	
	ActivationCountdownTimer(ActivationStepTwoFragment _outer, long millisInFuture, long countdownInterval) {
		super(millisInFuture, countdownInterval);
		outerFragment = _outer;
	}
	
	
	@Override
	public void onTick(long millisUntilFinished) {
		outerFragment.countdownRunning = true;
		
		long milliSeconds = millisUntilFinished;
		long seconds = milliSeconds / 1000;  // compute the total seconds left in the countdown
		
		long minutes = seconds / 60;
		// Example: 125400 ms left gives 125 seconds, then 2 minutes and 5 remaining seconds, which
		// is shown as 02:05.
		long remainingSeconds = seconds - ((long)60 * minutes);
		
		String minuteString = String.valueOf(minutes);
		String secondString = String.valueOf(remainingSeconds);
		
		int minuteLength = minuteString.length();
		int secondLength = secondString.length();
		
		String minuteField = "";
		String secondField = "";
		
		// Only a value that is exactly two digits long is left bare; any other length gets a
		// leading zero, so 5 becomes 05.
		if (minuteLength == 2) {
			minuteField = minuteString+":";
		}
		
		else {
			minuteField = "0"+minuteString+":";
		}
		
		if (secondLength == 2) {
			secondField = minuteField+secondString;
		}
		
		else {
			secondField = minuteField+"0"+secondString;
		}
	
		outerFragment.countdownText.setText(secondField);
	}
	
	
	@Override
	public void onFinish() {
		outerFragment.countdownRunning = false;
		
		String colorizedRedString = outerFragment.getResources().getString(StringIds.activation_timeout_text);
		Spannable redText = new SpannableString(colorizedRedString);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF0000"));
		
		redText.setSpan(fcs, 0, colorizedRedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		/* Show the timeout text in red */
		outerFragment.countdownText.setText(redText);
		
		TimeoutDialogFragment dialogFragment = new TimeoutDialogFragment();
		// The dialog targets the fragment found by tag accountStepTwo with request code 20014,
		// which that fragment's onActivityResult handles as a Resend or Cancel choice.
		dialogFragment.setTargetFragment(outerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("accountStepTwo"), 20014);

		FragmentTransaction transaction = outerFragment.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.add(dialogFragment, "codeActivationTimeoutDialogFragment");
		// commitAllowingStateLoss lets the dialog be added even when the timer ends after the
		// activity's state has been saved, where a plain commit would throw.
		transaction.commitAllowingStateLoss();
		
		outerFragment.uiHandler.sendEmptyMessage(100);
	}
}
