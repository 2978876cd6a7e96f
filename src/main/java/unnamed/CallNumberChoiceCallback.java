/*
 * Turns a chosen index into a chat: the result must be an Integer index into items, and the Buddy
 * of that ContactDetail is passed to openChatFor.
 */
package unnamed;

import java.util.ArrayList;

class CallNumberChoiceCallback extends ResultCallback {
	final ContactFragment2 screen;
	final ArrayList items;
	CallNumberChoiceCallback(ContactFragment2 activity,ArrayList items) {
		super();
		this.screen = activity;
		this.items = items;
	}

	@Override
	public void onResult(Object arg0) {
		selectGroupItem((Integer) arg0);
	}
	
	public void selectGroupItem(Integer index) {
		Buddy buddyEntry = ((ContactDetail) items.get(index)).getEntry();
		// A ContactDetail with no Buddy entry is ignored.
		if (buddyEntry != null) { 
			screen.openChatFor(buddyEntry);
		}
	}
}
