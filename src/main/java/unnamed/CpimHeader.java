package unnamed;

import java.util.NoSuchElementException;

/**
 * One header line of a CPIM message (RFC 3862), "Name: value". The value is everything after the
 * first colon, so it may itself hold colons ("From: <sip:a@b>").
 */
public class CpimHeader {

	private final String key;
	private final String value;

	public CpimHeader(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Parses a header line; a line without a colon or without a name throws
	 * NoSuchElementException.
	 */
	public static CpimHeader parse(String line) {
		int colon = line.indexOf(':');
		if (colon <= 0 || line.substring(0, colon).trim().length() == 0) {
			throw new NoSuchElementException("Not a CPIM header: " + line);
		}
		return new CpimHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
