package unnamed;

import android.view.View;
import android.widget.AdapterView;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Call-type list of the chat options dialog (12), custom dialog form.
 */
public class IMItemSelectListener implements AdapterView.OnItemClickListener {
	final IMActivity activity;
	public IMItemSelectListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the audio call, row 1 the video call, to the chat's contact.
		activity.removeDialog(12);
		IMActivity.startCallActionOf(activity, position);
	}

}
