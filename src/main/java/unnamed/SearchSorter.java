package unnamed;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

/**
 * Sorts and matches contact names by the rules of the app language: names sort in that
 * language's order, and letters that differ only in case or accent fall into one section and
 * match each other in a search.
 */
public class SearchSorter {

	private static SearchSorter instance;

	private final String language;
	private final Collator collator;

	private SearchSorter(String language) {
		this.language = language;
		Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
		collator = Collator.getInstance(locale);
		collator.setStrength(Collator.PRIMARY);
	}

	/**
	 * The sorter for the current app language; a new one is made when the language has changed.
	 */
	public static synchronized SearchSorter getInstance() {
		String current = AppConfig.appLanguage2;
		if (instance == null || !TextUtils.equals(instance.language, current)) {
			instance = new SearchSorter(current);
		}
		return instance;
	}

	/**
	 * Sorts the names in place.
	 */
	public void sort(Vector names) {
		Collections.sort(names, collator);
	}

	/**
	 * True when the two keys, such as the first letters of two names, belong to one section.
	 */
	public boolean isSameSection(String key, String otherKey) {
		return collator.compare(key, otherKey) == 0;
	}

	/**
	 * True when the name, from the start of one of its words, begins with the search text.
	 */
	public boolean matches(String name, String text) {
		if (name == null || text == null) {
			return false;
		}
		int length = text.length();
		for (int i = 0; i + length <= name.length(); i++) {
			if (i == 0 || Character.isWhitespace(name.charAt(i - 1))) {
				if (collator.compare(name.substring(i, i + length), text) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The section of a name's first letter: letters that differ only in case or accent share one
	 * section, labelled by the upper-case letter that opened it.
	 */
	public SortKeyFactory.SectionKey getSectionKey(String letter, SortKeyFactory factory) {
		SortKeyFactory.SectionKey key = factory.find(letter, this);
		if (key == null) {
			Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
			key = factory.add(letter.toUpperCase(locale));
		}
		return key;
	}
}
