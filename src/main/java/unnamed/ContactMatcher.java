package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Links buddies to the phone contacts that hold their number, as BuddyManager.linkBuddyToGroups
 * does, but over one snapshot of the phone numbers taken by prepare, so a whole buddy list is
 * matched without walking the contact table again for each buddy.
 */
public class ContactMatcher {

	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<ContactDetail> records = new ArrayList<ContactDetail>();

	/**
	 * Takes the snapshot: every number of every loaded phone contact, with its contact.
	 */
	public void prepare() {
		contacts.clear();
		records.clear();
		for (Object value : ContactManager2.contactsById.values()) {
			Contact entry = (Contact) value;
			for (Object number : entry.getPhoneNumbers()) {
				contacts.add(entry);
				records.add((ContactDetail) number);
			}
		}
	}

	/**
	 * True when a number of the snapshot is the buddy's contact key or its profile number. With
	 * strict set, each matching number is linked to the buddy and the buddy to that contact.
	 */
	public boolean match(Buddy buddy, boolean strict) {
		boolean exist = false;
		String profileInfo = Utils.stripPhoneFormatting(buddy.getProfileInfo());
		String key = Utils.stripPhoneFormatting(buddy.getContactKey());
		for (int i = 0; i < records.size(); i++) {
			ContactDetail record = records.get(i);
			if (Utils.isSameNumber(record.getNormalizedNumber(), key)
					|| Utils.isSameNumber(record.getNormalizedNumber(), profileInfo)) {
				if (strict) {
					record.setEntry(buddy);
					buddy.setContact(contacts.get(i));
				}
				exist = true;
			}
		}
		return exist;
	}
}
