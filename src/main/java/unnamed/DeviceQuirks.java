/*
 * Decides once per process whether the device reports model ASUS_Z002 from manufacturer asus,
 * matching both without regard to case, and caches the answer in a static Boolean.
 */
package unnamed;

public class DeviceQuirks {
    /**
     * Null means not yet checked. The first call fills it, and any exception while reading build
     * fields yields false.
     */
    private static Boolean problematicCache = null;

    public static boolean isProblematicDevice() {
        if (problematicCache == null) {
            try {
                if ("ASUS_Z002".equalsIgnoreCase(android.os.Build.MODEL) && "asus".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    problematicCache = true;
                } else {
                    problematicCache = false;
                }
            } catch (Exception ex) {
                problematicCache = false;
            }
            // Runs only on the call that fills the cache, so the result is logged once.
            LogFactory.log(android.os.Build.MODEL + android.os.Build.MANUFACTURER + " problematic delay exists: " + problematicCache);
        }
        return problematicCache.booleanValue();
    }
}
