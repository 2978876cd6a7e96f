/*
 * Walks a cl container by index and is itself the Map.Entry it returns: next moves the cursor and
 * returns this object, so an entry is valid only until the next next or remove call.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

final class MapEntryIterator implements Iterator, Map.Entry {
	final cl container;
	/**
	 * Set by advance and cleared by remove; while it is false, remove and every entry accessor,
	 * toString included, throw IllegalStateException.
	 */
	boolean hasCurrent;
	int lastIndex;
	int index;

	@Override
	public Object next() {      
		return advance();
	}

	MapEntryIterator(cl container) {
		this.container = container;
		hasCurrent = false;
		// Example: if container.a() returns 3, lastIndex is 2 and hasNext holds for index -1, 0
		// and 1, so three next calls reach indices 0 to 2.
		lastIndex = container.a() - 1;
		index = -1;
	}

	@Override
	public boolean hasNext() {
		return index < lastIndex;
	}

	public Map.Entry advance() {
		index++;
		hasCurrent = true;

		return this;
	}

	@Override
	public void remove() {
		if (hasCurrent == false) throw new IllegalStateException();
		container.a(index);
		// Both index and lastIndex step back by one, so the next advance returns to the same index
		// against the lowered bound.
		index--;
		lastIndex--;
		hasCurrent = false;
	}

	@Override
	public Object getKey() {
		if (hasCurrent == false) throw new IllegalStateException("This container does not support retaining Map.Entry objects");
		return container.a(index, 0);
	}

	@Override
	public Object getValue() {
		if (hasCurrent == false) throw new IllegalStateException("This container does not support retaining Map.Entry objects");
		return container.a(index, 1);
	}

	@Override
	public Object setValue(Object value) {
		if (hasCurrent == false) throw new IllegalStateException("This container does not support retaining Map.Entry objects");
		return container.a(index, value);
	}

	@Override
	public final boolean equals(Object o) {
		if (hasCurrent == false) throw new IllegalStateException("This container does not support retaining Map.Entry objects");
		if (!(o instanceof Map.Entry)) return false;
		Map.Entry e = (Map.Entry)o;
		return ch.a(e.getKey(), container.a(index, 0))
				&& ch.a(e.getValue(), container.a(index, 1));
	}

	@Override
	public final int hashCode() {
		if (hasCurrent == false) throw new IllegalStateException("This container does not support retaining Map.Entry objects");
		Object k = container.a(index, 0);
		Object v = container.a(index, 1);
		// The key's hash XOR the value's hash, with null counting as 0, as the Map.Entry contract
		// requires.
		return ((k == null) ? 0 : k.hashCode())
				^ ((v == null) ? 0 : v.hashCode());
	}

	@Override
	public final String toString() {
		return getKey() + "=" + getValue();
	}
}
