/*
 * Handles a tap on a row of ForwardIMFragmentV2's list, either showing a dialog on the activity or
 * opening the chat.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ForwardItemClickListenerV2 implements AdapterView.OnItemClickListener {
	final ForwardIMFragmentV2 fragment;

	ForwardItemClickListenerV2(ForwardIMFragmentV2 f) {
		this.fragment = f;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Conversation item = (Conversation) fragment.resultList.getAdapter().getItem(i);
		// When isBlocked() is true, the item must be a ChatSession and its chat id is used;
		// otherwise its address is used.
		String remoteUri = ((item.isBlocked())? ((ChatSession) item).getChatId() : item.getAddress());

		// A row with isBlocked() false whose address has a display name in BuddyManager gets the
		// activity's dialog instead, and no chat is opened.
		if(!item.isBlocked()) {
			String msisdn = item.getAddress();
			if(BuddyManager.hasDisplayName(msisdn)) {
				fragment.activity.showWirofonDialog(35, msisdn, item.isBlocked());
				return;
			}
		}

		boolean isBlocked = item.isBlocked();
		fragment.openChat(remoteUri,isBlocked);

	}
}
