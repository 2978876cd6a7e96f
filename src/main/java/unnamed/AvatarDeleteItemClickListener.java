/*
 * Row click handler of the custom photo-options dialog. It dismisses the dialog and passes the
 * picked label to AvatarDeleteListener.choose.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import java.util.List;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Photo options (dialog 8): closes the dialog and runs the picked option.
 */
public class AvatarDeleteItemClickListener implements AdapterView.OnItemClickListener {
	final UserProfileActivity activity;
	final Dialog dialog;
	final List<String> options;

	public AvatarDeleteItemClickListener(UserProfileActivity activity, Dialog dialog, List<String> options) {
		this.activity = activity;
		this.dialog = dialog;
		this.options = options;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// The position must match the order of the options list. If the label equals the
		// clean-photo string, dialog 0 is shown; any other label shows dialog 6; a finishing
		// activity does nothing.
		AvatarDeleteListener.choose(activity, options.get(position));
	}
}
