package operator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's subscriber records, which the account portal's stand-in writes and
 * the SIP stand-in reads to answer a registration.
 */
public final class Subscribers {
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();

    private Subscribers() {}

    /** Records the password (pincode) that the portal issued for a number. */
    public static void setPassword(String number, String password) {
        passwords.put(number, password);
    }

    /** The password issued for a number, or null if the operator has no such subscriber. */
    public static String passwordOf(String number) {
        return number == null ? null : passwords.get(number);
    }
}
