package unnamed;

class ArrayHelpers {

    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Returns an int array size >= <code>need</code> whose byte size
     * fits the next allocation bucket.
     */
    public static int idealIntArraySize(int need) {
        // Example: need 10 is 40 bytes, the bucket is 52, so 13 ints.
        return idealByteArraySize(need * 4) / 4;
    }

    /**
     * Returns a byte size >= <code>need</code> of the form (2^n - 12),
     * or <code>need</code> itself when it is too large.
     */
    public static int idealByteArraySize(int need) {
        // Buckets run 4, 20, 52, 116 bytes and up (2^i - 12); zero or negative need returns 4.
        for (int i = 4; i < 32; i++)
            if (need <= (1 << i) - 12)
                return (1 << i) - 12;

        return need;
    }

    /** Null-safe equality check. */
    public static boolean equal(Object o1, Object o2) {
        // Two nulls are equal; a null first argument equals only null.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    // Binary search over the first fromIndex elements; returns the index
    // of the key or the bitwise complement of its insertion point.
    static int binarySearch(int[] a, int fromIndex, int key) {
        // Searches indices 0 to fromIndex-1, which must be sorted ascending; fromIndex 0 returns
        // ~0, i.e. -1.
        int low = 0;
        int high = fromIndex - 1;

        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows.
            int mid = (low + high) >>> 1;
            int midVal = a[mid];

            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: key 5 in {1,3,7} ends with low 2 and returns -3; ~result recovers slot 2.
        return ~low;
    }

}
