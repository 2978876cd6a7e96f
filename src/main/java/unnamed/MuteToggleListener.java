/*
 * Reacts to check changes on the block item's checkbox only, showing managed dialog 1 when it
 * becomes checked and dialog 0 when it is cleared.
 */
package unnamed;

import android.widget.CompoundButton;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class MuteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final IMSettingsActivity activity;

    public MuteToggleListener(IMSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton == IMSettingsActivity.getBlockItem(activity).getCheckBox()) {
            if (checked == true) {
                // removeDialog first drops any cached instance, so showDialog rebuilds the dialog
                // through onCreateDialog instead of reusing the old one.
                activity.removeDialog(1);
                activity.showDialog(1);
            } else {
                activity.removeDialog(0);
                activity.showDialog(0);
            }
        }
    }
}
