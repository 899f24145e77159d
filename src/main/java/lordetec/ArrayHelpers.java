/*
 * Provides shared empty arrays and a binary search over a sorted int hash array; only the first
 * size slots are searched, so the array may be longer than its filled part.
 */
package lordetec;

/**
 * The shared empty arrays and the hash search of ArrayMap.
 */
public final class ArrayHelpers {

    public static final int[] emptyHashes = new int[0];
    public static final Object[] emptyArray = new Object[0];

    /**
     * Searches the first size entries of the ascending hashes for hash. Returns its index, or the
     * complement of the insertion point when it is not there.
     */
    public static int binarySearch(int size, int hash, int[] hashes) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            int middleHash = hashes[middle];
            if (middleHash < hash) {
                low = middle + 1;
            } else if (middleHash > hash) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        // For hashes {3, 7, 9}, searching 8 ends with low 2 and returns -3, which is always
        // negative because low is never below 0.
        return ~low;
    }
}
