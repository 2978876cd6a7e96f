/*
 * Click handler that empties the activity's search field and drops its focus, reaching the field
 * through IMSessionsActivity's static accessor.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class ClearTextClickListener implements View.OnClickListener
{
	final IMSessionsActivity activity;
	
	public ClearTextClickListener(IMSessionsActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View v)
	{
		String string = IMSessionsActivity.getSearchField(activity).getText().toString();
		// When the field is already empty nothing changes, so focus stays where it is.
		if(string != null && string.length() > 0)
		{
			IMSessionsActivity.getSearchField(activity).setText("");
			IMSessionsActivity.getSearchField(activity).clearFocus();
		}
	}
}
