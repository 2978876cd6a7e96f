/*
 * Unblocks the contact chosen through ConfirmForwardClickListener in the background, using
 * BuddyManager, off the UI thread. Back on the UI thread it dismisses the shared progress dialog.
 * If the active fragment is a ForwardIMFragmentV2, it then opens the chat using the listener's
 * contact id and group flag.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

class ForwardContactTask extends AsyncTask<Void, Void, Void> {

	final ConfirmForwardClickListener outer;
	
	ForwardContactTask(ConfirmForwardClickListener outer) {
		this.outer = outer;
	}

	@Override
	protected void onPostExecute(Void result) {
		finishLoading(result);
	};
	
	protected Void doInBackground(Void... arg) {
		return processInBackground(arg);
	}
	
	protected void finishLoading(Void result) {
		super.onPostExecute(result);
		// The static dialog may be unset, so it is checked before dismissing.
		if (ForwardIMActivity.getProgressDialog() != null)
			ForwardIMActivity.getProgressDialog().dismiss();
		Fragment fragment = outer.outer.activity.getActiveFragment();
		// Any other active fragment gets no chat opened; the unblock still stands.
		if (fragment instanceof ForwardIMFragmentV2){
			((ForwardIMFragmentV2)fragment).openChat(outer.contactId, outer.isGroupChat);
		}
	}
	
	protected Void processInBackground(Void... arg) {
		BuddyManager.unblockContact(outer.contactId);
		return null;
	}
}
