package unnamed;

import java.util.Comparator;

import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;

/**
 * Raw comparator: every element must be an SRVRecord, or the cast throws ClassCastException.
 * Records with equal priority and weight compare as 0, and Arrays.sort on objects is stable, so
 * they keep their query order.
 */
final class SrvRecordComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareSrv((Record) o1, (Record) o2);
    }

    // Lower priority first; on equal priority, higher weight first
    public int compareSrv(Record one, Record two) {
        int result;

        int oneint = ((SRVRecord) one).getPriority();
        int otherint = ((SRVRecord) two).getPriority();
        if (oneint > otherint) {
            result = 1;
        } else if (oneint < otherint) {
            result = -1;
        } else {
            oneint = ((SRVRecord) one).getWeight();
            otherint = ((SRVRecord) two).getWeight();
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
