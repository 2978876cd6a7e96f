/*
 * Routes a tap in the attachment popup list by row position: row 0 toggles the popup, row 1 shows
 * the attach options and row 2 opens a file picker. Any other position does nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class AttachmentItemClickListener implements AdapterView.OnItemClickListener {

	final IMActivity activity;

	public AttachmentItemClickListener(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
		switch (position) {
		case 0:
			IMActivity.toggleAttachmentPopupOf(activity);
			break;
		case 1:
			activity.showAttachOptions();
			break;
		case 2:
			Intent intent = FilePicker.buildIntent(activity, "Select File");

			// The picked file comes back through the activity's result callback under request code
			// 22, so that callback must test for the same code.
			activity.startActivityForResult(intent, 22);
			break;
		}
	}
}
