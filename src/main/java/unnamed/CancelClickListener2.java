/*
 * Closes the host activity when the cancel button is tapped, without forwarding anything.
 */
package unnamed;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener
{
	final ForwardContactsFragment fragment;
	
	CancelClickListener2(final ForwardContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		fragment.getActivity().finish();
	}
	
}
