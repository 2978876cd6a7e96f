/*
 * Supplies one fragment per chat message. Messages of type IMAGE get a MediaFragment, and all
 * others get a MediaFragment2. Both are given the position, the contact id and the same shared
 * list.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<ChatMessage> items;
	private String contactId;
	final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public MediaPagerAdapter(FragmentManager fm, ShowMediaActivity activity, ArrayList<ChatMessage> messages, String phoneContactId) {
		super(fm);
		this.items = messages;
		this.contactId = phoneContactId;
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new fragment, with the message type deciding which class is used.
		if (items.get(position).getType() == MessageType.IMAGE){
			return new MediaFragment(position,contactId,items);
		} else
			return new MediaFragment2(position,contactId,items);
	}

	@Override
	public int getItemPosition(Object object) {
		// -2: position unknown, so the page is always recreated
		return -2;
	}

	@Override
	public int getCount() {
		// The count is read from the shared list on every call, so the pager sees changes to it on
		// its next data-set refresh.
		return items.size();
	}
}
