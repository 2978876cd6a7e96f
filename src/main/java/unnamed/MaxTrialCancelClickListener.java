/*
 * Cancel-button handler for MaxTrialDialogFragment. It sends the target fragment request code
 * 20015 with RESULT_OK and a "Cancel" string extra, then closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class MaxTrialCancelClickListener implements View.OnClickListener {

    final MaxTrialDialogFragment fragment;

    MaxTrialCancelClickListener(MaxTrialDialogFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoMaxTrialExceededDialog", "Cancel");
        intent.putExtras(extras);
        // The result goes out only when a target fragment is set and onCreate has stored the
        // activity. The dismiss below runs in every case.
        if(fragment.getTargetFragment() != null && fragment.activity != null){
            fragment.getTargetFragment().onActivityResult(20015, Activity.RESULT_OK, intent);
        }
        fragment.dismiss();
    }
}
