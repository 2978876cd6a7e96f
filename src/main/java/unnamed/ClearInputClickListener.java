/*
 * Clears the forward screen's search box when the clear button is tapped; the emptied text makes
 * the fragment go back to its contact list.
 */
package unnamed;

import android.view.View;

class ClearInputClickListener implements View.OnClickListener {
	final ForwardIMFragment fragment;

	ClearInputClickListener(ForwardIMFragment f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		String query = fragment.searchInput.getText().toString();
		if(query != null) {
			// Only a box with text is cleared, so a tap on an empty box leaves its focus alone.
			if(query.length() > 0) {
				fragment.searchInput.setText("");
				fragment.searchInput.clearFocus();
			}
		}
	}
}
