/*
 * Holds one phone number of a contact, with its type id and label, the owning contact's name and
 * an optional linked Buddy. The stripped form of the number is computed on demand and cached until
 * setNumber changes the number.
 */
package unnamed;

import java.io.Serializable;

public class ContactDetail implements Serializable, Cloneable {
    private String number;
    /**
     * Stays -1 until setNumberTypeId is called.
     */
    private int numberTypeId = -1;
    private String numberTypeLabel;
    private String contactName;

    private Buddy entry = null;
    private String normalizedNumber;


    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        // Clears the cache, so getNormalizedNumber recomputes from the new number instead of
        // returning the old stripped form.
        this.normalizedNumber = null;
    }

    public String getNumberTypeLabel() {
        return numberTypeLabel;
    }

    public void setNumberTypeLabel(String numberTypeLabel) {
        this.numberTypeLabel = numberTypeLabel;
    }

    public int getNumberTypeId() {
        return numberTypeId;
    }

    public void setNumberTypeId(int numberTypeId) {
        this.numberTypeId = numberTypeId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setEntry(Buddy entry) {
        this.entry = entry;
    }


    public Buddy getEntry() {
        return entry;
    }

    /**
     * Prints the number, type label and type id only; the contact name and buddy are left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append("**************** contactPhoneRecord ****************").append("\n");
        sb.append("number: ").append(this.number).append("\n");
        sb.append("numberTypeLabel: ").append(this.numberTypeLabel).append("\n");
        sb.append("numberTypeId: ").append(this.numberTypeId).append("\n");
        return sb.toString();
    }

    public String getNormalizedNumber() {
        // A cached result is reused. If stripping yields null, the stripped form is recomputed on
        // every call.
        if (normalizedNumber == null) {
            normalizedNumber = Utils.stripPhoneFormatting(this.number);
        }
        return normalizedNumber;
    }

    /** The buddy linked to this number, or null. */
    public Buddy getBuddy() {
        return getEntry();
    }

    /** The linked buddy's name (its URI), or null. */
    public String getBuddyId() {
        return entry == null ? null : entry.getName();
    }
}
