/*
 * Presents the entries of a MapCollectionHelper as a Set view: size, isEmpty, clear and addAll go
 * straight to the helper, and iteration is handed to MapEntryIterator. Membership looks up the key
 * with indexOfKey and compares the value read by elementAt(index, 1), where column 0 holds keys
 * and column 1 holds values. Single add, remove, removeAll, retainAll and both toArray forms throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class MapEntrySet implements Set
{


    final MapCollectionHelper map;

    MapEntrySet(MapCollectionHelper map) {
        this.map = map;
    }


    @Override // Set
    public boolean add(Object object)
    {
        return addEntry((Map.Entry)object);
    }

    public boolean addEntry(Map.Entry object)
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public boolean addAll(Collection collection)
    {
        // A change is detected only by size: adding {a=1, b=2} to a map that already holds key a
        // grows it from 1 to 2 and returns true, while adding only {a=9} leaves the size at 1 and
        // returns false.
        int startingSize = this.map.size();
        Map.Entry entry;
        for (Object item: collection) {
            // Each element must be a Map.Entry or the cast throws ClassCastException, possibly
            // after earlier elements have already been put.
            entry = (Map.Entry)item;
            this.map.put(entry.getKey(), entry.getValue());
        }
        return startingSize != this.map.size();
    }

    @Override // Set
    public void clear()
    {
        this.map.clear();
    }

    @Override // Set
    @SuppressWarnings("unchecked")
    public boolean contains(Object object)
    {
        // Objects that are not entries, and keys not found (negative index), are never contained;
        // a key that is present also needs an equal value as judged by ArrayHelpers.equal.
        if (object instanceof Map.Entry)
        {
            Map.Entry e = (Map.Entry) object;
            int index = this.map.indexOfKey(e.getKey());
            if (index >= 0)
            {
                return ArrayHelpers.equal(this.map.elementAt(index, 1), e.getValue());
            }
        }
        return false;
    }

    @Override // Set
    public boolean containsAll(Collection collection)
    {
        for (Object obj: collection)
        {
            // Stops at the first element not contained; an empty collection returns true.
            if (! contains(obj))
            {
                return false;
            }
        }
        return true;
    }

    @Override // Set
    public boolean isEmpty()
    {
        return this.map.size() == 0;
    }

    @Override // Set
    public Iterator iterator()
    {
        return new MapEntryIterator(this.map);
    }

    @Override // Set
    public boolean remove(Object object)
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public boolean removeAll(Collection collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public boolean retainAll(Collection collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public int size()
    {
        return this.map.size();
    }

    @Override // Set
    public Object[] toArray()
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public Object[] toArray(Object[] array)
    {
        throw new UnsupportedOperationException();
    }

    @Override // Set
    public boolean equals(Object object)
    {
        return MapCollectionHelper.equalsSet(this, object);
    }

    @Override // Set
    public int hashCode()
    {
        // Sum of key-hash XOR value-hash over all entries, as defined by Map.Entry
        int hashCode = 0;
        // Addition does not depend on order, so walking from the last index down gives the same
        // total; for example, key hash 3 and value hash 5 add 3^5 = 6, and any overflow wraps as
        // int arithmetic does.
        for (int i = this.map.size() - 1; i >= 0; i--)
        {
            Object key = this.map.elementAt(i, 0);
            Object value = this.map.elementAt(i, 1);
            hashCode += (key == null ? 0 : key.hashCode()) ^
                (value == null ? 0 : value.hashCode());
        }
        return hashCode;
    }
}
