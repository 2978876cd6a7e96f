package unnamed;

import android.content.Context;
import java.util.List;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * Rows of the profile screen's option list (dialog 9): one label per row, shown in the layout's
 * row_title text view.
 */
public class OptionListAdapter extends android.widget.ArrayAdapter<String> {
	final UserProfileActivity activity;

	public OptionListAdapter(Context context, UserProfileActivity activity, int layout, List<String> items) {
		super(context, layout, ViewIds.row_title, items);
		this.activity = activity;
	}
}
