/*
 * A phone-book contact holding a list of ContactDetail numbers, each of which may be linked to a
 * Buddy. The lookup methods scan that list by index or by iteration and read each detail's linked
 * buddy. hasKnownNumberType and isAllEntriesValid also consult the shared BuddyManager.buddies
 * map, and isSaved consults ContactManager2.contactsById. The list is a CopyOnWriteArrayList, so a
 * for-each loop walks a snapshot even if the list is changed meanwhile. The id is stored in the
 * inherited name field.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Contact extends ContactItem implements Cloneable {
    private String displayName;
    private Bitmap avatar;
    private String label;
    /**
     * setPhoneNumbers replaces this list as a whole. getPhoneNumbers hands out this live list,
     * while getItems returns a copy.
     */
    private CopyOnWriteArrayList<ContactDetail> phoneNumbers = new CopyOnWriteArrayList<ContactDetail>();
    private boolean primary = false;

    public Contact() {
        super(ContactType.PHONE_CONTACT);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public List<ContactDetail> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Copies the given elements into a new list, so later changes to the caller's list are not
     * seen here. The argument must not be null, because the CopyOnWriteArrayList constructor
     * throws on null.
     */
    public void setPhoneNumbers(List phoneNumbers) {
        this.phoneNumbers = new CopyOnWriteArrayList(phoneNumbers);
    }

    /** The contact's phone-book id: the name that ContactItem's readers look the contact up by. */
    public String getId() {
        return name;
    }

    public void setId(String id) {
        this.name = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * True only when some number's buddy is a value in BuddyManager.buddies. A linked buddy that
     * is absent from that map does not count.
     */
    public boolean hasKnownNumberType() {
        boolean res = false;
        for (Object phoneNumber : getPhoneNumbers()) {
            Buddy entry = ((ContactDetail) phoneNumber).getEntry();
            if (entry != null && BuddyManager.buddies.containsValue(entry)) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Returns the buddy of the detail at the given index. It returns null when that detail has no
     * buddy or the index is out of range: position 5 with three numbers gives null rather than an
     * exception.
     */
    public Buddy getEntryAt(int position) {
        Buddy res = null;
        for (int i = 0; i < getPhoneNumbers().size(); i++) {
            Buddy buddy = ((ContactDetail) getPhoneNumbers().get(i)).getEntry();
            if (buddy != null && position == i) {
                res = buddy;
                break;
            }
        }
        return res;
    }

    /**
     * Works in two passes. An exact string match with a buddy wins over an earlier
     * format-insensitive match, which is tried only when no exact match has a buddy.
     */
    public Buddy findEntryByNumber(String phone) {

        for (int i = 0; i < getPhoneNumbers().size(); i++) {
            ContactDetail phoneRecord = (ContactDetail) getPhoneNumbers().get(i);
            if (phoneRecord.getNumber().equals(phone)
                    && phoneRecord.getEntry() != null) {
                return phoneRecord.getEntry();
            }
        }


        for (int i = 0; i < getPhoneNumbers().size(); i++) {
            ContactDetail phoneRecord = (ContactDetail) getPhoneNumbers().get(i);
            if (Utils.isSameNumberIgnoringFormat(phoneRecord.getNumber(), phone)
                    && phoneRecord.getEntry() != null) {
                return phoneRecord.getEntry();
            }
        }
        return null;
    }

    public Buddy findEntryByName(String name) {
        Buddy res = null;
        for (int i = 0; i < getPhoneNumbers().size(); i++) {
            ContactDetail phoneRecord = (ContactDetail) getPhoneNumbers().get(i);
            if (phoneRecord.getEntry() != null && phoneRecord.getEntry().getName().equals(name)) {
                res = phoneRecord.getEntry();
                break;
            }
        }
        return res;
    }

    public ArrayList<Buddy> getAllEntries() {
        ArrayList<Buddy> res = new ArrayList<Buddy>();
        for (Object phoneNumber : getPhoneNumbers()) {
            Buddy buddy = ((ContactDetail) phoneNumber).getEntry();
            if (buddy != null) {
                res.add(buddy);
            }
        }
        return res;
    }

    /**
     * True when no number has a buddy known to BuddyManager. Otherwise every linked buddy, whether
     * known there or not, must be registered. The method is synchronized on this contact.
     */
    public synchronized boolean isAllEntriesValid() {
        boolean res = true;
        if (hasKnownNumberType()) {
            ArrayList<Buddy> entries = getAllEntries();
            for (Buddy entry : entries) {

                if (!entry.isRegistered()) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Like findEntryByName, but returns the detail itself, so the caller can reach its number and
     * type.
     */
    public ContactDetail findRecordByName(String name) {
        ContactDetail res = null;
        for (int i = 0; i < getPhoneNumbers().size(); i++) {
            ContactDetail phoneRecord = (ContactDetail) getPhoneNumbers().get(i);
            if (phoneRecord.getEntry() != null && phoneRecord.getEntry().getName().equals(name)) {
                res = phoneRecord;
                break;
            }
        }
        return res;
    }

    /** True when at least one number is linked to a buddy. */
    public boolean isCombined() {
        return !getAllEntries().isEmpty();
    }

    public ArrayList<ContactDetail> getItems() {
        return new ArrayList<ContactDetail>(phoneNumbers);
    }

    public Buddy getBuddy(int position) {
        return getEntryAt(position);
    }

    public Bitmap getPhoto() {
        return getAvatar();
    }

    /**
     * True when this contact is saved in the phone book: it has an id and ContactManager2 holds it
     * under that id. A contact made up only for a number is not saved.
     */
    public boolean isSaved() {
        return name != null && ContactManager2.contactsById.containsKey(name);
    }
}
