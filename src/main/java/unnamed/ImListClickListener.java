/*
 * Item click handler for the message list that hides the soft keyboard and closes the attachment
 * popup; the clicked position is not used.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImListClickListener implements AdapterView.OnItemClickListener {

    private final IMActivity activity;

    public ImListClickListener(IMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.hideSoftKeyboard();
        activity.dismissAttachmentPopup();
    }

}
