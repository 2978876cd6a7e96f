package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * A row of the buddy number choice dialog (2): calls the chosen buddy, as the SIP call button
 * does for a single one.
 */
public class ContactChoiceListener implements AdapterView.OnItemClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<ContactDetail> items;

	public ContactChoiceListener(ViewPhoneContactActivity activity, ArrayList<ContactDetail> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(2);
		Buddy bud = items.get(position).getBuddy();
		if (bud != null) {
			activity.dialNumber(Utils.normalizeNumber(bud.getPhoneNumber()), false);
		}
	}
}
