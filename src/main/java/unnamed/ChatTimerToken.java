package unnamed;

/**
 * Marker parameter of the chat screen's timer and loader task constructors; callers pass null.
 */
class ChatTimerToken {
	private ChatTimerToken() {
	}
}
