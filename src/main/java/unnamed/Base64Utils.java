package unnamed;

import android.util.Base64;

/**
 * Base64 for the stored account items: each item is kept on one line of the accounts file, so the
 * encoding has no line breaks.
 */
public final class Base64Utils {

	private Base64Utils() {
	}

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
