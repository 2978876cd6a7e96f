/*
 * Item click handler for a MessageDialog option list that cancels the dialog first. Position 0
 * then opens the camera; any other position opens video capture.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImOptionClickListener implements AdapterView.OnItemClickListener {

    private final IMActivity activity;
    private final MessageDialog dialog;

    public ImOptionClickListener(IMActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        LogFactory.log("--- On clicked: " + position);
        dialog.cancel();
        // For example, position 1, or any higher one, goes to video capture.
        if(position==0) {
            activity.openCamera();
        } else {
            activity.openVideoCapture();
        }
    }

}
