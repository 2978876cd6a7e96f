package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * A row of the number choice dialog for an SMS (8): opens the SMS composer for it.
 */
public class SmsChoiceListener implements AdapterView.OnItemClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<String> numbers;

	public SmsChoiceListener(ViewPhoneContactActivity activity, ArrayList<String> numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(8);
		Utils.openSmsComposer(activity, numbers.get(position),
				activity.getResources().getString(StringIds.smsTitle));
	}
}
