package unnamed;

import java.io.InputStream;

/**
 * Shared helpers.
 */
public class Utils {

	/**
	 * Opens the bundled init settings for reading. This project's res/raw/init is a plain
	 * properties file, so the stream is handed on as it is.
	 */
	public static InputStream decryptStream(InputStream in) {
		return in;
	}
}
