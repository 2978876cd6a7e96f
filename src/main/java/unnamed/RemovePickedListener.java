/*
 * Removes one contact from the shared picked list when the dialog button is clicked, and redraws
 * the contacts page if it is the active one.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class RemovePickedListener implements DialogInterface.OnClickListener
{
	final ForwardDialogFragment owner;
	final String contactId;
	
	RemovePickedListener(final ForwardDialogFragment owner, final String contactId)
	{
		this.owner = owner;
		this.contactId = contactId;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		ContactListManager.tempList.remove(contactId);
		
		final Fragment fragment = owner.activity.getActiveFragment();
		
		// Only the list adapter is redrawn here; any other active page is left unchanged.
		if (fragment instanceof ForwardContactsFragment)
			((ForwardContactsFragment) fragment).adapter.notifyDataSetChanged();
	}
}
