/*
 * Click handler that opens the add-contact flow of the given IMActivity through its static helper;
 * the clicked view is not used.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImActionClickListener implements View.OnClickListener {

    private final IMActivity activity;

    public ImActionClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        IMActivity.openAddContactOf(activity);
    }

}
