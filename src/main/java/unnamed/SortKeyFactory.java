package unnamed;

import java.util.ArrayList;

/**
 * Keeps the section keys of one contact list: the first letters under which the list groups its
 * names. A letter that belongs to the section of a key already made gets that key.
 */
public class SortKeyFactory {

	private final ArrayList<SectionKey> keys = new ArrayList<SectionKey>();

	/**
	 * The key made earlier for this section, or null.
	 */
	SectionKey find(String letter, SearchSorter sorter) {
		for (SectionKey key : keys) {
			if (sorter.isSameSection(key.getLabel(), letter)) {
				return key;
			}
		}
		return null;
	}

	SectionKey add(String label) {
		SectionKey key = new SectionKey(label);
		keys.add(key);
		return key;
	}

	/**
	 * One section of the list, shown as its label in the section header.
	 */
	public static class SectionKey {
		private final String label;

		SectionKey(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
