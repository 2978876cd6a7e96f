/*
 * Adds the java.util.Map interface on top of HashArrayMap. putAll copies entries one at a time
 * through put. The entry, key and value views all come from a single MapCollectionsAdapter, which
 * is created on first use and kept in the collections field.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A HashArrayMap with Map decoration.
 */
public class CollectionMapWrapper extends HashArrayMap implements Map {

    //~ Instance fields

    ArrayMap collections;

    //~ Methods

    private ArrayMap getCollections() {
        // Created lazily on the first view request; every later call reuses the same adapter.
        if (collections == null) {
            collections = new MapCollectionsAdapter(this);
        }

        return collections;
    }

    @Override
    public void putAll(Map map) {
        // Sized for the case where no incoming key is already present in this map.
        ensureCapacity(count + map.size());

        Set<Map.Entry> entries = map.entrySet();
        for (Map.Entry entry : entries) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public boolean removeCollection(Collection collection) {
        return ArrayMap.removeAllHelper(this, collection);
    }

    @Override
    public Set entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set keySet() {
        return getCollections().getKeySet();
    }

    @Override
    public Collection values() {
        return getCollections().getValues();
    }
}
