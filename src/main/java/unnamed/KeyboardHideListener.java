/*
 * Hides the soft keyboard when the search box of ForwardIMFragment fires an editor action.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class KeyboardHideListener implements TextView.OnEditorActionListener {
	final ForwardIMFragment fragment;

	KeyboardHideListener(ForwardIMFragment f) {
		this.fragment = f;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Soft-keyboard actions arrive with a null event, and a hardware Enter arrives as a down
		// event followed by an up event. Null and down events are consumed by returning true; the
		// up event returns false.
		if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(
					Context.INPUT_METHOD_SERVICE
					);
			imm.hideSoftInputFromWindow(fragment.searchInput.getWindowToken(), 0);
			return true;
		} else {
			return false;
		}
	}
}
