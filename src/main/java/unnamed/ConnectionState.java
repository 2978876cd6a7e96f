/*
 * Connectivity classes that NetworkStateManager picks from, with Wi-Fi taking precedence over
 * mobile data.
 */
package unnamed;

public enum ConnectionState {
	NO_CONNCTN, WIFI_CONNCTD, DATA_CONNCTD
}
