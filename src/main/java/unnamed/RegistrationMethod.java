/*
 * The network a registration went through, as recorded by NetworkStateManager.updateRegisteredVia.
 */
package unnamed;

public enum RegistrationMethod {
	REGISTERED_VIA_DATA, REGISTERED_VIA_WIFI
}
