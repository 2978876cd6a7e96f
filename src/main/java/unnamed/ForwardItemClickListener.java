/*
 * Opens the chat for a tapped row of ForwardIMFragment's list, using whatever adapter is installed
 * at that moment.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ForwardItemClickListener implements AdapterView.OnItemClickListener {
	final ForwardIMFragment fragment;

	ForwardItemClickListener(ForwardIMFragment f) {
		this.fragment = f;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Conversation item = (Conversation) fragment.resultList.getAdapter().getItem(i);
		// When isBlocked() is true, the item must be a ChatSession; its chat id is used and
		// openChat gets true, so the group screen opens. Otherwise the address opens a one-to-one
		// chat.
		String remoteUri = ((item.isBlocked())? ((ChatSession) item).getChatId() : item.getAddress());
		boolean isBlocked = item.isBlocked();

		fragment.openChat(remoteUri,isBlocked);

	}
}
