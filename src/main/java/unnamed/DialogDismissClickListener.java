/*
 * Click handler that closes dialog 17 of the IMActivity through removeDialog, which also drops the
 * cached instance so a later showDialog builds it afresh.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class DialogDismissClickListener implements View.OnClickListener {

    private final IMActivity activity;

    public DialogDismissClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.removeDialog(17);
    }

}
