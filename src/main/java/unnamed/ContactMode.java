/*
 * Display states of the contact screen; ModeSwitchMap numbers them for switching.
 */
package unnamed;

public enum ContactMode {
    NOT_INITIALIZED,
    VIEW,
    EDIT,
    VIEW_RESTRICTED,
    VIEW_CALL_HISTORY,
    VIEW_NON_CONTACT
}
