/*
 * Resolves DNS SRV records for _http._tcp.<api> with dnsjava and returns their target host names.
 * They are sorted lowest priority first, and by higher weight among equal priorities. The result
 * is null when nothing is found or the lookup throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;

public class ServiceDiscovery {
    static Comparator comparator = new SrvRecordComparator();

    public static String[] lookupServices(String api) {
        String[] results = null;

        String name = "_http._tcp." + api;

        try {

            // 33 is the DNS SRV record type
            Lookup query = new Lookup(name, 33);
            Record[] recs = query.run();

            // A run with no answers leaves results null, not an empty array.
            if (recs != null) {
                Arrays.sort(recs, comparator);

                results = new String[recs.length];
                for (int i = 0; i < recs.length; i++) {
                    SRVRecord rec = (SRVRecord) recs[i];

                    StringBuilder t = new StringBuilder(rec.getTarget().toString());
                    // A trailing root dot becomes a space that trim then drops, so "host." becomes
                    // "host".
                    if (t.charAt(t.length() - 1) == '.') {
                        t.setCharAt(t.length() - 1, ' ');
                    }

                    LogFactory.log("SRV rec: " + t.toString());
                    results[i] = t.toString().trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }
}
