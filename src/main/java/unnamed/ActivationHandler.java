/*
 * Applies UI updates to the step-two fragment for integer codes that the activation receivers send
 * through uiHandler, running them on the looper given at construction. Codes 100, 200 and 700
 * clear and refocus the pin field, and 300 also restarts the countdown. Code 500 reads an integer
 * from the message data that either cancels the timer task or disables the submit button.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ActivationHandler extends Handler {
	final ActivationStepTwoFragment fragment;
	
	
	ActivationHandler(ActivationStepTwoFragment why, Looper looper){
		super(looper);
		fragment = why;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch(msg.what){
        	case 100:
        		fragment.pinCodeField.setText("");
        		fragment.pinCodeField.requestFocus();
        		break;
        	case 200:
        		fragment.pinCodeField.setText("");
        		fragment.pinCodeField.requestFocus();
        		break;
        	case 300:
        		fragment.pinCodeField.setText("");
        		fragment.pinCodeField.requestFocus();
        		// Cancelling before start makes the countdown begin again from its full length;
        		// with no timer, only the field is reset.
        		if(fragment.countdownTimer != null)
        		{
        			fragment.countdownTimer.cancel();
        			// start timer
        			fragment.countdownTimer.start();
        		}
        		break;
        	case 500:
        		int ivrCode = -1;
        		// getData creates an empty bundle when the message carries none, so this check
        		// always passes, and a missing key gives 0, which matches no case below.
        		if(msg.getData() != null)
        		{
        			ivrCode = msg.getData().getInt("tj.tcell.client.android.phone.common.ui.fragmentTwoQueryIVRHandlerDataKey");
        			msg.getData().getString("tj.tcell.client.android.phone.common.ui.fragmentTwoQueryIVRHandlerDataKey2");
        		}
        		switch(ivrCode){
        			case 14:
        				if(fragment.timerTask != null){
        					fragment.timerTask.cancel();
        				}
        				break;
        			case 16:
        			case 17:
        				fragment.submitButton.setEnabled(false);
        				break;
        		}
        		break;
        	case 700:
        		fragment.pinCodeField.setText("");
        		fragment.pinCodeField.requestFocus();
        		break;
        	default:
        		break;
        }
	}
}
