/*
 * Applies uiHandler messages to the fragment's views on the looper it is constructed with.
 * Messages 100, 200 and 700 clear and refocus the code field. Message 300 does the same and also
 * restarts countDownTimer. Message 500 disables submitButton when its bundle carries state 16 or
 * 17. Any other what value changes nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiMessageHandler extends Handler {
    final ResendPincodeResetPwFragment activity;

    UiMessageHandler(ResendPincodeResetPwFragment activity, Looper l) {
        super(l);
        this.activity = activity;
    }

    public void handleMessage(Message m) {
        int st;
        super.handleMessage(m);
        switch (m.what) {
            case 100:
                activity.codeEditText.setText("");
                activity.codeEditText.requestFocus();
                return;
            case 200:
                activity.codeEditText.setText("");
                activity.codeEditText.requestFocus();
                return;
            case 300:
                activity.codeEditText.setText("");
                activity.codeEditText.requestFocus();
                // cancel() followed by start() restarts the countdown from its full duration. With
                // no timer, only the field is reset.
                if (activity.countDownTimer != null) {
                    activity.countDownTimer.cancel();
                    activity.countDownTimer.start();
                    return;
                }
                return;
            case 500:
                // If the bundle lacks the key, getInt returns 0; like -1, that matches no case and
                // the button is left as is.
                st = -1;
                if (m.getData() != null) {
                    st = m.getData().getInt("tj.tcell.client.android.phone.common.ui.fragmentTwoQueryIVRHandlerDataKey");
                    m.getData().getString("tj.tcell.client.android.phone.common.ui.fragmentTwoQueryIVRHandlerDataKey2");
                }
                switch (st) {
                    case 16:
                    case 17:
                        // States 16 and 17 disable submit until text changes re-enable it through
                        // the fragment's text watcher.
                        activity.submitButton.setEnabled(false);
                        return;
                    default:
                        return;
                }
            case 700:
                activity.codeEditText.setText("");
                activity.codeEditText.requestFocus();
                return;
        }
    }
}
