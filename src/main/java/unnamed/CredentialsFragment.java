/*
 * Fragment that carries a username and password in its arguments, shows the username, and passes
 * both to the host activity when its button is pressed. newInstance builds the arguments that
 * onCreate reads back. onAttach checks that the host implements ErrorListener and stores it.
 * onViewCreated binds the text view and wires up a ConfirmClickListener, which reads these fields
 * at click time.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Fragment that shows the registered user's name and passes the credentials on when its button is pressed.
 *
 */
public class CredentialsFragment extends Fragment {

	String password;
	TextView usernameView;
	String username;
	ErrorListener listener = null;
	private Button button = null;

	/**
	 * Keeping the values in the arguments bundle lets them survive the fragment being recreated,
	 * because onCreate reads them from the bundle again.
	 */
	public static CredentialsFragment newInstance(String username, String password) {
		CredentialsFragment fragment = new CredentialsFragment();
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putString("password", password);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null for a fragment built without newInstance, which would make this
		// line throw.
		username = getArguments().getString("username");
		password = getArguments().getString("password");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(LayoutIds.credentialsFragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time with a ClassCastException, so a wrong host is caught before any
		// click reaches listener.
		if (!(activity instanceof ErrorListener)) {
			throw new ClassCastException(activity.toString() + " must implemenet OnButtonPressedListenerStepTwo");
		}
		listener = (ErrorListener) activity;
	}

	private void bindViews(View rootView) {
		usernameView = (TextView)rootView.findViewById(ViewIds.usernameText);
		usernameView.setText(username);

		button = (Button)rootView.findViewById(ViewIds.confirmButton);
		button.setOnClickListener(new ConfirmClickListener(this));
	}

}
