/*
 * Unblocks a contact off the main thread, then on the main thread dismisses the activity's
 * progress dialog. If the active forwarding page is ForwardIMFragmentV2, it opens the chat for
 * that same contact with the host's group flag.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

class ForwardTask extends AsyncTask<Void, Void, Void>
{
	final ConfirmDialogClickListener host;
	
	ForwardTask(final ConfirmDialogClickListener host)
	{
		this.host = host;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return doBackgroundWork(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		onResult(result);
	}

	protected void onResult(Void param)
	{
		super.onPostExecute(param);

		if (ForwardIMActivity.getProgressDialog() != null)
		{
			ForwardIMActivity.getProgressDialog().dismiss();
		}

		final Fragment fragment = host.outer.activity.getActiveFragment();
		
		// Any other active page gets no chat opened; the unblock has still run.
		if (fragment instanceof ForwardIMFragmentV2)
			((ForwardIMFragmentV2) fragment).openChat(host.contactId, host.isGroupChat);
	}

	protected Void doBackgroundWork(Void... params)
	{
		BuddyManager.unblockContact(host.contactId);

		return null;
	}


}
