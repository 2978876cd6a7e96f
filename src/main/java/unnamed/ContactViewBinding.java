package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * The contact screen's header as the view fragments see it: the title and status lines, and the
 * three header controls that the call-history and restricted views hide (the cancel and save
 * buttons of edit mode and the edit area).
 */
public class ContactViewBinding {
	public final TextView titleView;
	public final TextView statusView;
	public final View addRow;
	public final View profileRow;
	public final View messageRow;

	public ContactViewBinding(TextView titleView, TextView statusView, View addRow, View profileRow, View messageRow) {
		this.titleView = titleView;
		this.statusView = statusView;
		this.addRow = addRow;
		this.profileRow = profileRow;
		this.messageRow = messageRow;
	}
}
