/*
 * Ties the fragment's submit button to whether the watched text is empty, checking again on each
 * change; TextUtils.isEmpty treats null and zero length alike.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ButtonEnablingTextWatcher implements TextWatcher{
    final ActivationStepTwoFragment fragment;


    ButtonEnablingTextWatcher(ActivationStepTwoFragment why){
            fragment=why;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
        // Enable the submit button only when there is text in the field
        fragment.submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    /**
     * Nothing is needed before or after a change, since onTextChanged already sees the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
