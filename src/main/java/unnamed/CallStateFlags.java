/*
 * Holds a state name and a flag as static, process-wide fields.
 */
package unnamed;

public class CallStateFlags
{
    public static String stateName;
    public static boolean flag = false;
    private static final String TAG = AppConfig.appName;

}
