package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * A row of the buddy choice dialog for a chat (9): opens the chat with the chosen buddy, as the
 * message button does for a single one.
 */
public class MessageChoiceListener implements AdapterView.OnItemClickListener {
	private final ViewPhoneContactActivity activity;
	private final ArrayList<ContactDetail> items;

	public MessageChoiceListener(ViewPhoneContactActivity activity, ArrayList<ContactDetail> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(9);
		openChat(activity, items.get(position).getBuddy());
	}

	/** The chat is keyed by the normalized buddy id; a null buddy opens nothing. */
	static void openChat(Activity activity, Buddy bud) {
		if (bud == null)
			return;
		Intent intent = new Intent(activity, IMActivity.class);
		intent.putExtra("contactId", Utils.normalizeNumber(bud.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
