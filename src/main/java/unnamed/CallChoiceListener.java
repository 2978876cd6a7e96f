/*
 * Row click handler of the number choice dialog. It removes dialog 7 and then dials the picked
 * number.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * A row of the number choice dialog for a call (7): calls the chosen number.
 */
public class CallChoiceListener implements AdapterView.OnItemClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public CallChoiceListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(7);
		// The number at the clicked position is first normalized and then made dialable before
		// dialing, so the numbers list must match the dialog rows in order.
		activity.dialNumber(Utils.toDialable(Utils.normalizeNumber(numbers.get(position))), true);
	}
}
