/*
 * Turns a picked row of a number choice dialog into a voice call: the row index selects a string
 * from the list, which is turned into a SIP URI and passed to the fragment's placeCall.
 */
package unnamed;

import java.util.ArrayList;

class CallChoiceCallback extends ResultCallback {

	final ContactFragment2 fragment;
	final ArrayList<String> contacts;
	CallChoiceCallback(ContactFragment2 caller, ArrayList<String> contacts) {
		super();
		this.fragment = caller;
		this.contacts = contacts;
	}
	@Override
	public void onChoiceSelected(Object choice) {
		callSelectedContact(((Integer)choice));
	}

	public void callSelectedContact(Integer result) {
		String number = contacts.get(result);
		
		number = Utils.buildSipUri(number);
		fragment.placeCall(number, true);
	}

}
