/*
 * On every text change, sets the fragment's submit button enabled exactly when the watched text is
 * non-empty. The before and after callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class PincodeTextWatcher implements TextWatcher {
    final ResendPincodeResetPwFragment activity;

    PincodeTextWatcher(ResendPincodeResetPwFragment activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int st, int c, int a) {
    }

    public void onTextChanged(CharSequence s, int st, int c, int a) {
        // TextUtils.isEmpty treats null and zero length alike, so deleting the last character
        // disables the button.
        activity.submitButton.setEnabled(!TextUtils.isEmpty(s));
    }
}
