package unnamed;

/**
 * Whether the profile screen's share chooser (request 1361) is open; set when it opens and
 * cleared when it returns.
 */
public class ShareState {

	public static boolean inProgress = false;
}
