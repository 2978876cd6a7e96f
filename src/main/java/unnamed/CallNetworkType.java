/*
 * The two network kinds a call can be tagged with: MOBILE or FREE.
 */
package unnamed;

public enum CallNetworkType {
	MOBILE,
	FREE
}
