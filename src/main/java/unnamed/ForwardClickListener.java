/*
 * Sends the next-button tap to finishForwarding, which branches on how many contacts were picked.
 */
package unnamed;

import android.view.View;

class ForwardClickListener implements View.OnClickListener
{
	final ForwardContactsFragment fragment;
	
	ForwardClickListener(final ForwardContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		fragment.finishForwarding();
	}
}
