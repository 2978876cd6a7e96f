package unnamed;

/**
 * Options a call was placed with. The only one read back is the user data attached to the call,
 * for example the CallerInfo of the number dialled, which InCallScreen uses to redial when the
 * call has no caller id.
 */
public class CallOptions {

	private Object userdata;

	public Object getUserdata() {
		return userdata;
	}
}
