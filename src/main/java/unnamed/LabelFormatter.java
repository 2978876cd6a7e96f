package unnamed;

import java.util.Locale;

/**
 * Turns a label from a resource array into the form the lists show: trimmed, first letter upper
 * case in the current locale.
 */
public class LabelFormatter {

	public static String format(String label) {
		if (label == null) {
			return "";
		}
		String text = label.trim();
		if (text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}
}
