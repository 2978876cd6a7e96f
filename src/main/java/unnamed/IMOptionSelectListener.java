package unnamed;

import android.view.View;
import android.widget.AdapterView;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

/**
 * Call-type list of the addressee dialog (20), custom dialog form.
 */
public class IMOptionSelectListener implements AdapterView.OnItemClickListener {
	final IMActivity activity;
	public IMOptionSelectListener(IMActivity a) {
		activity = a;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is an audio call, row 1 a video call, to a contact picked next.
		activity.removeDialog(20);
		IMActivity.startPickContactOf(activity, position);
	}

}
