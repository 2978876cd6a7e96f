/*
 * Map from int keys to objects, kept as two parallel arrays sorted by key and searched by binary
 * search over the first size slots. Deletes only mark a slot with TOMBSTONE and set needsGc, and
 * gc() later moves live entries to the front. Reads by index (size, keyAt, valueAt, indexOfKey)
 * compact first, so their indices count only live entries. put reuses a tombstoned slot at the
 * insertion point, compacts when full, and otherwise grows the arrays.
 */
package unnamed;

public class SparseObjectArray implements Cloneable {
    /**
     * Ascending in the range [0, size); slots beyond size are spare capacity.
     */
    private int[] keys;
    private Object[] values;
    /**
     * Counts used slots, including tombstoned ones until gc runs.
     */
    private int size;

    @Override
    public Object clone() {
        return copy();
    }

    public SparseObjectArray(int initialCapacity) {
        // Zero capacity shares the empty arrays, and the first put then grows them because size 0
        // >= length 0.
        if (initialCapacity == 0) {
            keys = ArrayHelpers.EMPTY_INTS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealIntArraySize(initialCapacity);
            keys = new int[initialCapacity];
            values = new Object[initialCapacity];
        }
        size = 0;
    }

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray copy() {
        SparseObjectArray clone = null;
        try {
            // super.clone copies the fields. The arrays are cloned so later puts and deletes on
            // either copy stay apart, while the stored values themselves are shared. Because the
            // class implements Cloneable, the catch is never reached.
            clone = (SparseObjectArray) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    public Object get(int key) {
        return get(key, null);
    }

    public Object get(int key, Object valueIfKeyNotFound) {
        int i = ArrayHelpers.binarySearch(keys, size, key);
        // A tombstoned match counts as absent and returns the given default.
        if (i < 0 || values[i] == TOMBSTONE) {
            return valueIfKeyNotFound;
        } else {
            return values[i];
        }
    }

    /**
     * Lazy delete keeps the key in place so the order holds. A later put of the same key
     * overwrites the tombstone in place, though needsGc stays set.
     */
    public void delete(int key) {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        if (i >= 0) {
            if (values[i] != TOMBSTONE) {
                values[i] = TOMBSTONE;
                needsGc = true;
            }
        }
    }

    public void remove(int key) {
        delete(key);
    }

    public void removeAt(int index) {
        // index is a raw slot position; no gc runs first, so earlier tombstones still count.
        if (values[index] != TOMBSTONE) {
            values[index] = TOMBSTONE;
            needsGc = true;
        }
    }

    /**
     * Walks the slots once, copying each live entry down to position o and nulling its old value.
     * For example, keys [1,3,4] with values [a,TOMBSTONE,c] become keys [1,4] and values [a,c],
     * with size 2.
     */
    private void gc() {
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        needsGc = false;
        size = o;
    }

    public void put(int key, Object value) {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // ~i turns the negative search result into the insertion point; for example, keys
            // [2,5,9] and key 7 give 2.
            i = ~i;

            // A tombstone at the insertion point is reused without shifting and order still holds.
            // For example, with keys [2,5,9] and 5 deleted, putting 4 lands at index 1 between 2
            // and 9.
            if (i < size && values[i] == TOMBSTONE) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction is tried only when the arrays are full, since it may free room and avoid
            // growing them.
            if (needsGc && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                // Grows to idealIntArraySize(size + 1) and copies every old slot across.
                int n = ArrayHelpers.idealIntArraySize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the slots from i upward by one to open a gap; for example, inserting 7 into
            // [2,5,9] moves 9 to index 3.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    public int size() {
        if (needsGc) {
            gc();
        }

        return size;
    }

    public int keyAt(int index) {
        if (needsGc) {
            gc();
        }

        return keys[index];
    }

    public Object valueAt(int index) {
        if (needsGc) {
            gc();
        }

        return values[index];
    }

    public int indexOfKey(int key) {
        if (needsGc) {
            gc();
        }

        return ArrayHelpers.binarySearch(keys, size, key);
    }

    public void clear() {
        // Values are nulled so they can be collected, but keys are left. They now sit beyond size
        // and are never searched, and capacity is kept.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsGc = false;
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // size() compacts first, so the loop below reads only live entries. A map that contains
        // itself prints as (this Map) instead of recursing.
        if (size() <= 0) {
            return "{}";
        }

        // 28 characters per entry is only the builder's starting capacity.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    // -------------------------------------------------------------------------

    /**
     * Marks a deleted slot until gc() compacts the arrays.
     */
    private static final Object TOMBSTONE = new Object();

    /**
     * Set by delete and removeAt, cleared by gc and clear; get, put and delete don't compact on
     * their own.
     */
    private boolean needsGc = false;
}
