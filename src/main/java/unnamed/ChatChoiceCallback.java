/*
 * Turns a picked row of a choice dialog into a non-voice placeCall: the row index selects a
 * ContactDetail, and its buddy's contact id, stripped of formatting, is passed on. A null buddy
 * does nothing.
 */
package unnamed;

import java.util.ArrayList;

class ChatChoiceCallback extends ResultCallback {
	
	final ContactFragment2 fragment;
	final ArrayList<ContactDetail> entries;

	ChatChoiceCallback(ContactFragment2 fragment, ArrayList<ContactDetail> entries) {
		super();
		this.fragment = fragment;
		this.entries = entries;
	}

	@Override
	public void onChoiceSelected(Object choice) {
		chatSelectedEntry(((Integer)choice));
		
	}

	public void chatSelectedEntry(Integer result) {
		Buddy b = entries.get(result).getEntry();
		if (b != null) {
			fragment.placeCall(Utils.stripPhoneFormatting(b.getContactId()), false);
		}		
	}

}
