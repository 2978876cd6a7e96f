/*
 * Clears the fragment's search box, but only when it holds text.
 */
package unnamed;

import android.view.View;

class ClearSearchListener implements View.OnClickListener
{
	final ForwardContactsFragment fragment;
	
	ClearSearchListener(final ForwardContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		String curSearchValue = fragment.searchBox.getText().toString();

		if (curSearchValue != null && curSearchValue.length() > 0)
		{
			// setText fires the fragment's TextWatcher, which rebuilds the full contact list;
			// clearing focus then leaves the box idle.
			fragment.searchBox.setText("");
			fragment.searchBox.clearFocus();
		}
	}
}
