/*
 * Hides the soft keyboard when the search box reports an editor action.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener
{
	final ForwardContactsFragment fragment;
	
	SearchEditorListener(final ForwardContactsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean valid = true;
		
		// A null event or a key-down consumes the action and hides the keyboard; any other key
		// event, such as the matching key-up, returns false. actionId is not checked.
		if (event==null || event.getAction() == KeyEvent.ACTION_DOWN)
	    {
	        InputMethodManager imm = (InputMethodManager)fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(fragment.searchBox.getWindowToken(), 0);
	    }
	    else
	    {
	        valid = false;
	    }
	    return valid;
	}
}
