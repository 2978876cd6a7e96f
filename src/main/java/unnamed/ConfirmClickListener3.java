/*
 * On click, marks the choice as remembered through the fragment's listener, passing the string
 * "true" rather than a boolean.
 */
package unnamed;

import android.view.View;

class ConfirmClickListener3 implements View.OnClickListener {
    final ResendPincodeResetPwFragment activity;

    ConfirmClickListener3(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        activity.listener.setRemembered("true");
    }
}
