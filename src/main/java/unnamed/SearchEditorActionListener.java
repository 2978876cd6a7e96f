/*
 * Editor-action handler for the search field that hides the soft keyboard when the user submits.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final IMSessionsActivity activity;

	public SearchEditorActionListener(IMSessionsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean consumed = false;
		
		// A null event means the action came from the input method, such as its done key. For
		// hardware keys only the down press acts, so the matching up event is left unconsumed.
		if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
		{
			consumed = true;
			
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(IMSessionsActivity.getSearchField(activity).getWindowToken(), 0);
		}
		
		return consumed;
	}

}
