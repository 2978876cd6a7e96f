/*
 * Keeps key-value pairs in two parallel arrays: hashes holds each key's hash in ascending order,
 * and keyValues holds the entry at index i as key at 2i and value at 2i+1. Lookups binary-search
 * hashes and then scan the neighbours that share the hash. Inserts and removals shift both arrays
 * together. Every array swap pairs allocate with recycle, and these draw on two static pools
 * shared by all instances. Equality and hash code follow the java.util.Map rules, so an instance
 * can compare equal to any Map with the same entries.
 */
package unnamed;

import java.util.Map;

public class HashArrayMap {
    /**
     * Head of a linked pool of freed keyValues arrays whose hash array has length 8; slot 0 of
     * each pooled array points to the next pooled array and slot 1 holds its hash array.
     */
    static Object[] largeArrayCache;
    /**
     * The same kind of pool, for hash arrays of length 4.
     */
    static Object[] smallArrayCache;
    /**
     * Number of arrays in the large pool; recycle stops adding once it reaches 10.
     */
    static int largeArrayCacheSize;
    static int smallArrayCacheSize;
    /**
     * Sorted ascending; only the first count slots are meaningful.
     */
    int[] hashes;
    Object[] keyValues;
    /**
     * Number of entries in use, which can be less than hashes.length.
     */
    int count;

    /**
     * Returns the entry index of key, or a negative value when it is absent, which put reads as
     * the complement of the insertion index. When the search lands on a matching hash but a
     * different key, it scans forward and then backward through the run of equal hashes. If the
     * key is still not found, it returns ~end, the slot just past the run. Example: hashes
     * [3,5,5,9] with an absent key of hash 5 stops end at 3 and returns ~3 = -4.
     */
    int indexOfHash(Object key, int hash) {
        int N = count;
        if (N == 0) {
            return -1;
        }
        int index = ArrayUtils.binarySearch(hashes, N, hash);
        if (index >= 0 && !key.equals(keyValues[index << 1])) {
            int end = index + 1;
            while (end < N && hashes[end] == hash) {
                if (key.equals(keyValues[end << 1])) {
                    return end;
                }
                end++;
            }
            index--;
            while (index >= 0 && hashes[index] == hash) {
                if (key.equals(keyValues[index << 1])) {
                    return index;
                }
                index--;
            }
            return ~end;
        }
        return index;
    }

    /**
     * Same search as indexOfHash, for the null key: it is stored with hash 0 and matched by
     * comparing with null instead of calling equals.
     */
    int indexOfNullKey() {
        int N = count;
        if (N == 0) {
            return -1;
        }
        int index = ArrayUtils.binarySearch(hashes, N, 0);
        if (index >= 0 && keyValues[index << 1] != null) {
            int end = index + 1;
            while (end < N && hashes[end] == 0) {
                if (keyValues[end << 1] == null) {
                    return end;
                }
                end++;
            }
            index--;
            while (index >= 0 && hashes[index] == 0) {
                if (keyValues[index << 1] == null) {
                    return index;
                }
                index--;
            }
            return ~end;
        }
        return index;
    }

    /**
     * Sets hashes and keyValues for size entries. For sizes 8 and 4 it takes a pooled pair when
     * one exists; otherwise it allocates new arrays. keyValues is twice size because it
     * interleaves keys and values.
     */
    private void allocate(int size) {
        if (size == 8) {
            synchronized (CollectionMapWrapper.class) {
                if (largeArrayCache != null) {
                    final Object[] array = largeArrayCache;
                    keyValues = array;
                    // Unlinks the head of the pool: slot 0 holds the next pooled array and slot 1
                    // the paired hash array. Both slots are nulled before the array is reused.
                    largeArrayCache = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    largeArrayCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (CollectionMapWrapper.class) {
                if (smallArrayCache != null) {
                    final Object[] array = smallArrayCache;
                    keyValues = array;
                    smallArrayCache = (Object[]) array[0];
                    hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    smallArrayCacheSize--;
                    return;
                }
            }
        }
        hashes = new int[size];
        keyValues = new Object[size << 1];
    }

    /**
     * Pushes a freed pair onto the pool that matches a hash length of 4 or 8, while that pool
     * holds fewer than 10 arrays; other sizes are not pooled. Slots 2 up to 2*size-1 are nulled so
     * pooled arrays keep no old keys or values. Slots 0 and 1 then take the link and the hash
     * array.
     */
    private static void recycle(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (CollectionMapWrapper.class) {
                if (largeArrayCacheSize < 10) {
                    array[0] = largeArrayCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    largeArrayCache = array;
                    largeArrayCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (CollectionMapWrapper.class) {
                if (smallArrayCacheSize < 10) {
                    array[0] = smallArrayCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    smallArrayCache = array;
                    smallArrayCacheSize++;
                }
            }
        }
    }

    public HashArrayMap() {
        hashes = ArrayUtils.EMPTY_INTS;
        keyValues = ArrayUtils.EMPTY_OBJECTS;
        count = 0;
    }

    /**
     * A capacity of 0 uses the shared empty arrays. Any other value goes through allocate, so a
     * capacity of 4 or 8 may reuse pooled arrays.
     */
    public HashArrayMap(int capacity) {
        if (capacity == 0) {
            hashes = ArrayUtils.EMPTY_INTS;
            keyValues = ArrayUtils.EMPTY_OBJECTS;
        } else {
            allocate(capacity);
        }
        count = 0;
    }

    /**
     * Hands the arrays to the pool before switching to the empty ones; does nothing when the map
     * is already empty.
     */
    public void clear() {
        if (count != 0) {
            recycle(hashes, keyValues, count);
            hashes = ArrayUtils.EMPTY_INTS;
            keyValues = ArrayUtils.EMPTY_OBJECTS;
            count = 0;
        }
    }

    /**
     * Only grows. The count live entries are copied before the old pair is recycled, because
     * recycle nulls their slots.
     */
    public void ensureCapacity(int minimumCapacity) {
        if (hashes.length < minimumCapacity) {
            final int[] ohashes = hashes;
            final Object[] okeyValues = keyValues;
            allocate(minimumCapacity);
            if (count > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, count);
                System.arraycopy(okeyValues, 0, keyValues, 0, count << 1);
            }
            recycle(ohashes, okeyValues, count);
        }
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    public int indexOf(Object key) {
        return key == null ? indexOfNullKey() : indexOfHash(key, key.hashCode());
    }

    /**
     * Linear scan of the odd slots, where values live; i >> 1 turns a slot back into an entry
     * index, so slot 5 is entry 2. A null value is matched by reference and any other value by
     * equals.
     */
    int indexOfValue(Object value) {
        final int end = count * 2;
        final Object[] values = keyValues;
        if (value == null) {
            for (int i = 1; i < end; i += 2) {
                if (values[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < end; i += 2) {
                if (value.equals(values[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public Object get(Object key) {
        final int index = indexOf(key);
        return index >= 0 ? keyValues[(index << 1) + 1] : null;
    }

    /**
     * keyAt, valueAt and setValueAt take an entry index from 0 to count-1 and compare it with
     * nothing; only the array bounds limit it.
     */
    public Object keyAt(int index) {
        return keyValues[index << 1];
    }

    public Object valueAt(int index) {
        return keyValues[(index << 1) + 1];
    }

    public Object setValueAt(int index, Object value) {
        index = (index << 1) + 1;
        final Object old = keyValues[index];
        keyValues[index] = value;
        return old;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    /**
     * If the key is present, it replaces the value in place and returns the old value. Otherwise
     * it inserts at ~index, the position that keeps hashes sorted, and returns null.
     */
    public Object put(Object key, Object value) {
        final int hash;
        int index;
        if (key == null) {
            hash = 0;
            index = indexOfNullKey();
        } else {
            hash = key.hashCode();
            index = indexOfHash(key, hash);
        }
        if (index >= 0) {
            index = (index << 1) + 1;
            final Object old = keyValues[index];
            keyValues[index] = value;
            return old;
        }
        index = ~index;
        if (count >= hashes.length) {
            // Growth sizes: a map with fewer than 4 entries grows to 4, one with 4 to 7 grows to
            // 8, and from 8 up it grows by half. For example, 8 becomes 12 and 12 becomes 18.
            final int n = count >= 8 ? (count + (count >> 1)) : (count >= 4 ? 8 : 4);
            final int[] ohashes = hashes;
            final Object[] okeyValues = keyValues;
            allocate(n);
            // Copies all old slots before the old pair goes to recycle, which nulls them.
            if (hashes.length > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
                System.arraycopy(okeyValues, 0, keyValues, 0, okeyValues.length);
            }
            recycle(ohashes, okeyValues, count);
        }
        // Opens a gap at index by moving later entries up one slot: one slot in hashes and two in
        // keyValues.
        if (index < count) {
            System.arraycopy(hashes, index, hashes, index + 1, count - index);
            System.arraycopy(keyValues, index << 1, keyValues, (index + 1) << 1, (count - index) << 1);
        }
        hashes[index] = hash;
        keyValues[index << 1] = key;
        keyValues[(index << 1) + 1] = value;
        count++;
        return null;
    }

    public Object remove(Object key) {
        final int index = indexOf(key);
        return index >= 0 ? removeAt(index) : null;
    }

    /**
     * Removes the entry at index and returns its value; removing the last entry switches to the
     * empty arrays. With more than 8 slots and fewer than a third of them used, survivors are
     * copied into smaller arrays. For example, 36 slots with 11 entries gives 11 < 12, so the new
     * size is 11 + 5 = 16. With 8 or fewer entries the new size is 8.
     */
    public Object removeAt(int index) {
        final Object old = keyValues[(index << 1) + 1];
        if (count <= 1) {
            recycle(hashes, keyValues, count);
            hashes = ArrayUtils.EMPTY_INTS;
            keyValues = ArrayUtils.EMPTY_OBJECTS;
            count = 0;
        } else if (hashes.length > 8 && count < hashes.length / 3) {
            final int n = count > 8 ? count + (count >> 1) : 8;
            final int[] ohashes = hashes;
            final Object[] okeyValues = keyValues;
            allocate(n);
            // count now equals the number of surviving entries, which both copies below depend on.
            count--;
            if (index > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, index);
                System.arraycopy(okeyValues, 0, keyValues, 0, index << 1);
            }
            if (index < count) {
                System.arraycopy(ohashes, index + 1, hashes, index, count - index);
                System.arraycopy(okeyValues, (index + 1) << 1, keyValues, index << 1, (count - index) << 1);
            }
        } else {
            count--;
            if (index < count) {
                System.arraycopy(hashes, index + 1, hashes, index, count - index);
                System.arraycopy(keyValues, (index + 1) << 1, keyValues, index << 1, (count - index) << 1);
            }
            // Nulls the last pair, now outside count, so removed keys and values are not kept
            // reachable.
            keyValues[count << 1] = null;
            keyValues[(count << 1) + 1] = null;
        }
        return old;
    }

    public int size() {
        return count;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) object;
            if (size() != map.size()) {
                return false;
            }

            try {
                for (int i = 0; i < count; i++) {
                    Object key = keyAt(i);
                    Object mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        // Also catches the key not existing.
                        return false;
                    }
                }
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int[] hashes = this.hashes;
        final Object[] array = keyValues;
        int result = 0;
        // Adds up key hash XOR value hash for each entry, which is the java.util.Map formula. It
        // reads the stored hashes, so keys are not rehashed, and a null value adds 0. v walks the
        // value slots 1, 3, 5 and so on.
        for (int i = 0, v = 1, s = count; i < s; i++, v += 2) {
            Object value = array[v];
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(count * 28);
        buffer.append('{');
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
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
}
