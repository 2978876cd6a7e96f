/*
 * Supplies the hooks of MapCollectionViews by delegating each one to the wrapped
 * CollectionMapWrapper, so the views read and write that map's storage directly.
 */
package unnamed;

import java.util.Map;

/**
 * Collection views backed by a {@link CollectionMapWrapper}.
 */
class MapCollectionsAdapter extends MapCollectionViews {
    /**
     * Host map
     */
    final CollectionMapWrapper map;

    /**
     * Creates a new instance
     *
     * @param map Map backing these views
     */
    MapCollectionsAdapter(CollectionMapWrapper map) {
        super();
        this.map = map;
    }

    @Override
    protected int colGetSize() {
        // The number of entries, not the length of keyValues.
        return map.count;
    }

    @Override
    protected Object colGetEntry(int index, int offset) {
        // Keys and values are interleaved in keyValues: entry i keeps its key at slot 2i and its
        // value at slot 2i+1. Offset 0 selects the key and offset 1 the value; for example, index
        // 3 with offset 1 reads slot 7.
        return map.keyValues[(index << 1) + offset];
    }

    @Override
    protected int colIndexOfKey(Object key) {
        return map.indexOf(key);
    }

    @Override
    protected int colIndexOfValue(Object value) {
        return map.indexOfValue(value);
    }

    @Override
    protected Map colGetMap() {
        return map;
    }

    @Override
    protected void colPut(Object key, Object value) {
        map.put(key, value);
    }


    @Override
    protected Object colSetValue(int index, Object value) {
        return map.setValueAt(index, value);
    }

    @Override
    protected void colRemoveAt(int index) {
        map.removeAt(index);
    }

    @Override
    protected void colClear() {
        map.clear();
    }
}
