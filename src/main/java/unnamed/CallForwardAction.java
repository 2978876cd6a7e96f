/*
 * Query, activate or deactivate call forwarding, for the registered and the always variants.
 */
package unnamed;

public enum CallForwardAction {
	QUERY_REGISTERED, ACTIVATE_REGISTERED, DEACTIVATE_REGISTERED,
	QUERY_ALWAYS, ACTIVATE_ALWAYS, DEACTIVATE_ALWAYS
}
