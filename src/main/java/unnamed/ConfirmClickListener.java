/*
 * Click handler that passes the fragment's stored username and password to the listener the
 * fragment saved in onAttach.
 */
package unnamed;

import android.view.View;

/**
 * Credentials accept.
 */
class ConfirmClickListener implements View.OnClickListener {

	final CredentialsFragment fragment;

	ConfirmClickListener(CredentialsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.listener.finishWithCredentials(fragment.username, fragment.password);
	}

}
