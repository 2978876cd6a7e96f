/*
 * Click listener for the custom picker's cancel button; it closes the passport type dialog without
 * sending a result to the target fragment.
 */
package unnamed;

import android.view.View;

class PassportTypeDismissListener implements View.OnClickListener {


    final PassportTypeDialogFragment fragment;

    PassportTypeDismissListener(PassportTypeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
