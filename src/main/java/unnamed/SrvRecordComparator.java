package unnamed;

import java.util.Comparator;

/**
 * Raw comparator: every element must be an SrvRecord, or the cast throws ClassCastException.
 * Records with equal priority and weight compare as 0, and Arrays.sort on objects is stable, so
 * they keep their query order.
 */
final class SrvRecordComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareSrv((DnsRecord) o1, (DnsRecord) o2);
    }

    // Lower priority first; on equal priority, higher weight first
    public int compareSrv(DnsRecord one, DnsRecord two) {
        int result;

        int oneint = ((SrvRecord) one).getPriority();
        int otherint = ((SrvRecord) two).getPriority();
        if (oneint > otherint) {
            result = 1;
        } else if (oneint < otherint) {
            result = -1;
        } else {
            oneint = ((SrvRecord) one).getWeight();
            otherint = ((SrvRecord) two).getWeight();
            if (oneint < otherint) {
                result = 1;
            } else if (oneint > otherint) {
                result = -1;
            } else {
                result = 0;
            }
        }
        return result;
    }
}
