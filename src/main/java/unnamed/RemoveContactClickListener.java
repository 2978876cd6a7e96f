/*
 * Handles the negative button of the custom dialog. It removes the contact from
 * ContactListManager.tempList, refreshes the contacts list if it is showing, and closes the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

class RemoveContactClickListener implements View.OnClickListener{
	
	final ForwardDialogFragment outer;
	final String contactId;
	final Dialog dialog;

	RemoveContactClickListener(ForwardDialogFragment outer, String contactId, Dialog dialog){
		this.outer = outer;
		this.contactId = contactId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ContactListManager.tempList.remove(contactId);
		Fragment fragment = outer.activity.getActiveFragment();
		// Only a ForwardContactsFragment has its adapter notified; other fragments see the removal
		// on their own next refresh.
		if (fragment instanceof ForwardContactsFragment){
			((ForwardContactsFragment)fragment).adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
