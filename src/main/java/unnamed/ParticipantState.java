/*
 * Four participant connection states, with ordinals in declaration order.
 */
package unnamed;

public enum ParticipantState {
	CONNECTED,
	DISCONNECTED,
	LEFT,
	PENDING;
}
