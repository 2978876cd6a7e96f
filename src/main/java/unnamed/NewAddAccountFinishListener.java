/*
 * Closes NewAddAccountActivity from a dialog button, depending on the step from the activity's
 * static getPendingStep(). Step 2 finishes only when the fragment tagged "accountStepTwo" exists,
 * is user-visible and is an ActivationStepTwoFragment. Step 1 and every other value finish at
 * once.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import tj.tcell.client.android.phone.common.ui.accounts.NewAddAccountActivity;

public class NewAddAccountFinishListener implements DialogInterface.OnClickListener {

    final NewAddAccountActivity activity;

    public NewAddAccountFinishListener(NewAddAccountActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For example, with step 2 and the tagged fragment absent or hidden, the click leaves the
        // activity open.
        if(NewAddAccountActivity.getPendingStep() == 2){
            if(activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo") != null){
                if(activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo").getUserVisibleHint()){
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("accountStepTwo");
                    if(fragment instanceof ActivationStepTwoFragment && this != null){
                        activity.finish();
                    }
                }
            }
        } else if(NewAddAccountActivity.getPendingStep() == 1){
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
