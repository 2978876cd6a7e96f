/*
 * Handles a tap on a row's selection area. For a registered buddy it first asks the hosting
 * activity, if it is one of the two known activity types, to show its dialog for the buddy's uri.
 * It then always toggles the row's selection through the adapter.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

class CheckClickListener implements View.OnClickListener {

	final ContactAdapter adapter;
	final Buddy item;
	final View uncheckedIcon;
	final View checkedIcon;

	CheckClickListener(ContactAdapter adapter, Buddy buddy,
			View uncheckedIcon, View checkedIcon) {
		super();
		this.adapter = adapter;
		this.item = buddy;
		this.uncheckedIcon = uncheckedIcon;
		this.checkedIcon = checkedIcon;
	}

	public void onClick(View view) {
		if (item.isRegistered()) {
			if (adapter.activity instanceof ContactListActivity) {
				((ContactListActivity) adapter.activity).showPickerDialogForContact(
						35,
						item.getUri());
			}	
			if (adapter.activity instanceof ForwardIMActivity) {
				((ForwardIMActivity) adapter.activity).showWirofonDialog(35,
						item.getUri(), false);
			}
		}
		// Selection is keyed by the buddy's name, the same key getView passes to updateSelection,
		// so the drawn state and the toggled state match.
		adapter.toggleSelection((ImageView) uncheckedIcon, (ImageView) checkedIcon, item.getName());
	}

}
