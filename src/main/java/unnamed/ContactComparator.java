/*
 * Orders ContactDetail objects lexicographically by their number strings, so "10" sorts before
 * "9".
 */
package unnamed;

import java.util.Comparator;

public class ContactComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareByNumber((ContactDetail) o1, (ContactDetail) o2);
    }

    public int compareByNumber(ContactDetail r1, ContactDetail r2) {
        return r1.getNumber().compareTo(r2.getNumber());
    }
}
