/*
 * Toggles a tapped contact's name in the shared ContactListManager.tempList, then redraws the list
 * and the picked grid of the owning ForwardContactsFragment.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ContactClickListener implements AdapterView.OnItemClickListener
{
	final ForwardContactsFragment fragment;
	
	ContactClickListener(final ForwardContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{		
		// Skip the trailing number item; toggle picked state of real contacts.
		if (!(fragment.contactList.getAdapter().getItem(position) instanceof ContactListItem))
		{
			ContactItem con = (ContactItem) fragment.contactList.getAdapter().getItem(position);
			ContactType kind = con.getKind();

			// Kinds other than BUDDY and PHONE_CONTACT leave displayVal as this empty string.
			String displayVal = "";

			switch (kind)
			{
			case BUDDY:
				Buddy buddy = (Buddy) con;
				displayVal = buddy.getName();
				break;

			case PHONE_CONTACT:
				Contact entry = (Contact) con;
				displayVal = entry.getName();
				break;
			}
			
			// Membership decides the toggle: a name already picked is removed and any other is
			// added, so tapping one contact twice leaves it unpicked.
			if (ContactListManager.tempList.contains(displayVal))
			{
				ContactListManager.tempList.remove(displayVal);
			}
			else
			{
				ContactListManager.tempList.add(displayVal);
			}
			
			// The adapter redraw shows each row's new picked state, and updatePickedGrid mirrors
			// tempList in the grid.
			fragment.adapter.notifyDataSetChanged();
			fragment.updatePickedGrid();
		}

	}
}
