/*
 * Builds a lookup from ContactMode ordinals to case numbers 1 to 5 for switch statements;
 * NOT_INITIALIZED keeps the array default of 0.
 */
package unnamed;

public class ModeSwitchMap {
    // Maps ContactMode ordinals to switch case labels
    public static final int[] MODE_SWITCH = new int[ContactMode.values().length];

    static {
        // Each assignment has its own NoSuchFieldError guard, so a missing constant skips only
        // that one entry.
        try {
            MODE_SWITCH[ContactMode.VIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MODE_SWITCH[ContactMode.EDIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MODE_SWITCH[ContactMode.VIEW_RESTRICTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MODE_SWITCH[ContactMode.VIEW_NON_CONTACT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MODE_SWITCH[ContactMode.VIEW_CALL_HISTORY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
