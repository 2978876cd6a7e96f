/*
 * Switches the given ViewContactActivity into edit mode when the view it is attached to is
 * clicked; the clicked view itself is not used.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

public class ViewContactClickListener implements View.OnClickListener {

    final ViewContactActivity activity;

    public ViewContactClickListener(ViewContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.enterEditMode();
    }


}
