/*
 * Four constants: ordinary, restricted and non-phone contact views, plus call history.
 */
package unnamed;

enum ContactViewMode {
    VIEW_CONTACT,
    VIEW_CONTACT_RESTRICTED,
    VIEW_CALL_HISTORY,
    VIEW_NON_PHONE_CONTACT
}
