/*
 * Kinds of contact entry that ContactItem stores as its kind.
 */
package unnamed;

public enum ContactType {
	PHONE_CONTACT, BUDDY, NUMBER_ITEM_CONTACT, SERVER_CONTACT
}
