/*
 * Resend-button handler for MaxTrialDialogFragment. It puts "Resend" under the same extra key and
 * request code 20015 as the cancel handler, so the target fragment tells the two apart only by
 * that string value.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ResendClickListener implements View.OnClickListener {


    final MaxTrialDialogFragment fragment;

    ResendClickListener(MaxTrialDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoMaxTrialExceededDialog", "Resend");
        intent.putExtras(extras);
        // The result is delivered only with a target fragment set and an activity recorded in
        // onCreate; the dialog is dismissed either way.
        if(fragment.getTargetFragment() != null && fragment.activity != null){
            fragment.getTargetFragment().onActivityResult(20015, Activity.RESULT_OK, intent);
        }
        fragment.dismiss();
    }
}
