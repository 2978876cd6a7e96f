/*
 * Handles a chosen index: the result must be an Integer index into items, and that String element
 * goes to Utils.openSmsComposer with the host activity and a resource string.
 */
package unnamed;

import java.util.ArrayList;

class ChatNumberChoiceCallback extends ResultCallback {
	final ContactFragment2 screen;
	final ArrayList items;
	ChatNumberChoiceCallback(ContactFragment2 activity,ArrayList items) {
		super();
		this.screen = activity;
		this.items = items;
	}

	@Override
	public void onResult(Object arg0) {
		copyNumber((Integer) arg0);
	}
	
	public void copyNumber(Integer index) {
		String text = (String) items.get(index);
		Utils.openSmsComposer(screen.getActivity(),text,screen.getResources().getString(StringIds.gk));
	}
}
