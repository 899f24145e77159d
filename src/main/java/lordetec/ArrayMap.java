/*
 * Maps keys to values with two parallel arrays: hashes holds one hash per entry in ascending
 * order, and array holds each entry's key at slot 2i and its value at 2i+1. A lookup
 * binary-searches the hash, then scans the run of equal hashes next to it for an equal key; null
 * keys are stored under hash 0. put inserts at the insertion point the lookup returns and grows
 * the arrays when they are full. removeAt shifts later entries down and may move them into smaller
 * arrays. Freed arrays with 4 or 8 hash slots go into static chains that every instance shares and
 * that are locked on the class. Instance fields are read and written without a lock, and size
 * checks throw ConcurrentModificationException when the size changes during an operation.
 */
package lordetec;

import java.util.ConcurrentModificationException;
import java.util.Map;

/**
 * ArrayMap is a key->value mapping data structure. It keeps its mappings
 * in an array data structure -- an integer array of hash codes for each
 * item, and an Object array of the key/value pairs. Lookups use a binary
 * search over the hash codes, and adds and removes insert and delete
 * entries in the arrays.
 *
 * <p>Unlike most other standard Java containers it will shrink its array
 * as items are removed from it.</p>
 */
public class ArrayMap {
    /**
     * Head of a chain of pooled 16-slot arrays paired with 8 hashes; slot 0 of each node links to
     * the next cached array, and slot 1 holds its hashes array.
     */
    public static Object[] largeCache;
    /**
     * Number of arrays in the large chain; freeArrays stops adding at 10.
     */
    public static int largeCacheSize;
    /**
     * Uses the same chain layout as largeCache, for 8-slot arrays paired with 4 hashes.
     */
    public static Object[] smallCache;
    public static int smallCacheSize;

    /**
     * Entry count: only the first size hashes and the first 2*size array slots hold entries, and
     * hashes beyond that carry no meaning.
     */
    public int size;
    /**
     * Kept ascending so that the binary search and the neighbour scans work; the slot for a null
     * key holds 0.
     */
    public int[] hashes;
    /**
     * The key of entry i sits at slot 2i and its value at 2i+1.
     */
    public Object[] array;

    /**
     * Starts on the shared empty arrays, so nothing is allocated until the first put, which grows
     * the map to 4 hashes.
     */
    public ArrayMap() {
        int[] emptyHashes = ArrayHelpers.emptyHashes;
        this.hashes = emptyHashes;
        Object[] emptyArray = ArrayHelpers.emptyArray;
        this.array = emptyArray;
        this.size = 0;
    }

    // keeps up to 10 freed arrays of capacity 8 and of capacity 4 for reuse by allocArrays
    public static void freeArrays(int[] ohashes,
    Object[] oarray, int osize) {
        // Only hashes of length 8 or 4 are pooled; arrays of any other length are left to the
        // garbage collector.
        if(ohashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (largeCacheSize < 10) {
                    // The freed array becomes a chain node: slot 0 points to the previous head and
                    // slot 1 carries the hashes array it was paired with.
                    oarray[0] = largeCache;
                    oarray[1] = ohashes;
                    // Clears the key and value slots of the osize live entries so the pool holds
                    // no references; for osize 4 this nulls slots 7 down to 2, because slots 0 and
                    // 1 have just been overwritten.
                    for (int i = (osize << 1) - 1;
                         i >= 2; i--) {
                        oarray[i] = null;
                    }
                    largeCache = oarray;
                    largeCacheSize++;
                }
            }
        } else if (ohashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (smallCacheSize < 10) {
                    oarray[0] = smallCache;
                    oarray[1] = ohashes;
                    for (int i = (osize << 1) - 1;
                         i >= 2; i--) {
                        oarray[i] = null;
                    }
                    smallCache = oarray;
                    smallCacheSize++;
                }
            }
        }

    }


    /**
     * Pops a pooled pair when size is 8 or 4 and the matching chain is not empty; otherwise it
     * allocates size hashes and 2*size slots. The caller's old arrays are not touched, so put and
     * removeAt can still copy from them afterwards.
     */
    public final void allocArrays(final int size) {
        if (size == 8 ) {
            synchronized (ArrayMap.class) {
                // The lock covers both the check and the pop, because the chains are static and
                // shared by all instances.
                if (largeCache != null) {
                    final Object[] array = largeCache;
                    this.array = array;
                    // Advances the head to the next node before slots 0 and 1 are cleared, so the
                    // reused array does not keep its chain link; the other slots were nulled in
                    // freeArrays.
                    largeCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    largeCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                if (smallCache != null) {
                    final Object[] array = smallCache;
                    this.array = array;
                    smallCache = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    smallCacheSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[size << 1];
    }


    /**
     * Returns the entry index of key among the entries whose stored hash equals hash, or a
     * negative value. That is the binary search's own result when no entry has the hash, or
     * ~insertIndex, where insertIndex is just past the run of equal hashes. Example: hashes
     * {3,5,5,5,9}, an absent key with hash 5, and a search that lands on index 2. The forward scan
     * stops at 4, the backward scan stops at 0, and the result is ~4 = -5, which put turns back
     * into slot 4.
     */
    public final int indexOfHashedKey(final int hash,
    final Object key) {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int[] hashes = this.hashes;
        int exactHashIndex;
        // If size is larger than hashes because another thread changed the map mid-call, the
        // search throws ArrayIndexOutOfBoundsException, which is reported as
        // ConcurrentModificationException.
        try {
            exactHashIndex = ArrayHelpers.binarySearch(size, hash, hashes);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        // hash not found: the negative insertion point is returned
        if (exactHashIndex < 0) {
            return exactHashIndex;
        }
        // key is never null here, because indexOfKey sends null keys to indexOfNullKey.
        if (key.equals(this.array[exactHashIndex << 1])) {
            return exactHashIndex;
        }
        int nearestHashIndex;
        nearestHashIndex = exactHashIndex + 1;
        Object startKey;
        // The binary search can land anywhere inside a run of equal hashes, so both directions
        // must be scanned.
        while ((nearestHashIndex < size) &&
                (this.hashes[nearestHashIndex] == hash)) {
            final int arrayIndex = nearestHashIndex << 1;
            startKey = this.array[arrayIndex];
            if (key.equals(startKey)) {
                return nearestHashIndex;
            }
            nearestHashIndex++;
        }
        // Records the slot after the run, so a new entry with this hash is appended at the end of
        // the run.
        final int insertIndex = nearestHashIndex;
        nearestHashIndex = exactHashIndex - 1;
        while ((nearestHashIndex >= 0) &&
        (this.hashes[nearestHashIndex] == hash)) {
            final int arrayIndex = nearestHashIndex << 1;
            startKey = this.array[arrayIndex];
            if (key.equals(
            startKey)) {
                return nearestHashIndex;
            }
            nearestHashIndex--;
        }
        return ~insertIndex;
    }


    /**
     * Installs the empty arrays and a zero size before handing the old pair to the pool, so the
     * map never refers to arrays that are already in a chain.
     */
    public final void clear() {
        final int osize = this.size;
        if (osize > 0) {
            final int[] ohashes = this.hashes;
            final Object[] oarray = this.array;
            int[] emptyHashes = ArrayHelpers.emptyHashes;
            this.hashes = emptyHashes;
            Object[] emptyArray = ArrayHelpers.emptyArray;
            this.array = emptyArray;
            this.size = 0;
            freeArrays(ohashes, oarray, osize);
        }
        // A nonzero size here means another thread inserted an entry during the clear.
        if (this.size > 0) {
            throw new ConcurrentModificationException();
        }
    }
    public final boolean containsKey(final Object key) {
        return indexOfKey(key) >= 0;
    }
    public final boolean containsValue(final Object value) {
        return indexOfValue(value) >= 0;
    }
    public final int indexOfKey(final Object key) {
        // A null key uses hash 0 and is matched by identity instead of equals.
        return key == null ? indexOfNullKey() : indexOfHashedKey(key.hashCode(), key);
    }
    /**
     * Runs the same search as indexOfHashedKey with hash 0 and matches the slot whose key is null;
     * a non-null key whose hashCode is 0 sits in the same run and is skipped.
     */
    public final int indexOfNullKey() {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int[] hashes = this.hashes;
        final int hash = 0;
        int exactHashIndex;
        try {
            exactHashIndex = ArrayHelpers.binarySearch(size, hash, hashes);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        // hash not found: the negative insertion point is returned
        if (exactHashIndex < 0) {
            return exactHashIndex;
        }

        if (array[exactHashIndex << 1] == null) {
            return exactHashIndex;
        }
        int nearestHashIndex;
        nearestHashIndex = exactHashIndex + 1;
        Object startKey;
        while ((nearestHashIndex < size) &&
                (this.hashes[nearestHashIndex] == hash)) {
            final int arrayIndex = nearestHashIndex << 1;
            startKey = array[arrayIndex];
            if (startKey == null) {
                return nearestHashIndex;
            }
            nearestHashIndex++;
        }
        final int insertIndex = nearestHashIndex;
        nearestHashIndex = exactHashIndex - 1;
        while ((nearestHashIndex >= 0) &&
                (this.hashes[nearestHashIndex] == hash)) {
            final int arrayIndex = nearestHashIndex << 1;
            startKey = array[arrayIndex];
            if (startKey == null) {
                return nearestHashIndex;
            }
            nearestHashIndex--;
        }
        return ~insertIndex;
    }
    /**
     * Compares sizes, then looks up each of this map's entries in the other map. A null value
     * matches only if the other map returns null and also contains the key. A NullPointerException
     * or ClassCastException thrown by the other map's lookup, for example by a map that rejects
     * null keys, makes the result false.
     */
    @Override
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if ((object instanceof ArrayMap)) {
            final ArrayMap m = (ArrayMap) object;
            if (this.size == m.size) {
                try {
                    for (int i = 0; i < this.size; i++) {
                        final int idx = i << 1;
                        final Object key = this.array[idx];
                        final Object mine = this.array[idx + 1];
                        final Object theirs = m.getOrDefault(key, null);
                        if (mine == null ? (theirs != null) || (!m.containsKey(key)) : !mine.equals(theirs)) {
                            return false;
                        }
                    }
                    return true;
                } catch (NullPointerException | ClassCastException ignored) {
                }
            }
        } else if ((object instanceof Map)) {
            final Map m = (Map) object;
            if (size() == m.size()) {
                try {
                    for (int i = 0; i < this.size; i++) {
                        final int idx = i << 1;
                        final Object key = this.array[idx];
                        final Object mine = this.array[idx + 1];
                        final Object theirs = m.get(key);
                        if (mine == null ? (theirs != null) || (!m.containsKey(key)) : !mine.equals(theirs)) {
                            return false;
                        }
                    }
                    return true;
                } catch (NullPointerException | ClassCastException ignored) {
                }
            }
        }
        return false;
    }
    /**
     * Scans only the value slots: i starts at 1 and steps by 2, and i >> 1 turns slot 5 back into
     * entry 2. Null is matched by identity, any other value with value.equals.
     */
    public final int indexOfValue(final Object value) {
        final int size = this.size * 2;
        final Object[] array = this.array;
        int i = 1;
        if (value == null) {
            while (i < size) {
                if (array[i] == null) {
                    return i >> 1;
                }
                i += 2;
            }
        }
        else {
            while (i < size) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
                i += 2;
            }
        }
        return -1;
    }
    /**
     * Removes the entry at index and returns its value; index is not range-checked here, so
     * callers pass a result of indexOfKey.
     */
    public final Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        final int size = this.size;
        int nsize = 0;
        // removing the only element releases the arrays
        if (size <= 1) {
            // The pool takes the pair back only if hashes has length 4 or 8; either way the map
            // then switches to the empty arrays.
            freeArrays(this.hashes, this.array, size);
            int[] emptyHashes = ArrayHelpers.emptyHashes;
            this.hashes = emptyHashes;
            Object[] emptyArray = ArrayHelpers.emptyArray;
            this.array = emptyArray;
        } else {
            nsize = size - 1;
            final int[] ohashes = this.hashes;
            final Object[] oarray = this.array;
            //shrink the arrays when appropriate
            final int allocSize = size > 8 ?
                    size + (size >> 1) : 8;
            // Shrinks only when the capacity exceeds allocSize and fewer than a third of it is
            // used. With 24 hashes and 7 entries, allocSize is 8 and 7 < 8, so the entries move to
            // 8 hashes. With 24 hashes and 9 entries, 9 is not below 8, so nothing shrinks.
            if ((this.hashes.length > allocSize) && (size < this.hashes.length / 3)) {
                allocArrays(allocSize);
                // allocArrays takes the class lock, so the size is checked again before anything
                // is copied.
                if (size != this.size) {
                    throw new ConcurrentModificationException();
                }
                // Copies the entries before index unchanged, then copies the entries after index
                // down one place, which skips the removed entry.
                if (index > 0) {
                    System.arraycopy(ohashes, 0, this.hashes, 0, index);
                    System.arraycopy(oarray, 0, this.array, 0, index << 1);
                }
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, this.hashes, index, nsize - index);
                    System.arraycopy(oarray, index + 1 << 1, this.array, index
                    << 1, (nsize - index) << 1);
                }
            } else {
                // Shifts the later entries down one place in the existing arrays, then nulls the
                // vacated last pair so the array keeps no reference to it.
                if (index < nsize) {
                    System.arraycopy(ohashes, index + 1, ohashes, index, nsize - index);
                    System.arraycopy(oarray, index + 1 << 1, oarray, index << 1, (nsize - index) << 1);
                }
                oarray[nsize << 1] = null;
                oarray[(nsize << 1) + 1] = null;
            }
        }
        // This is the last check before nsize is committed; a size changed by another thread
        // aborts the removal.
        if (size != this.size) {
            throw new ConcurrentModificationException();
        }
        this.size = nsize;
        return old;
    }
    public final Object get(Object key) {
        return getOrDefault(key, null);
    }
    public final Object getOrDefault(Object key, Object defaultValue) {
        final int index = indexOfKey(key);
        // A found entry's value is read at slot 2*index+1; defaultValue is returned only when the
        // key is absent, not when it maps to null.
        return index >= 0 ? this.array[(index << 1) + 1] : defaultValue;
    }
    @Override
    public final int hashCode() {
        // Sums the stored key hash XOR the value hash (0 for null) over all entries, so the order
        // of entries does not matter. This matches the Map convention of summing entry hash codes.
        final int[] ohashes = this.hashes;
        final Object[] oarray = this.array;
        int result = 0;
        int v = 1;
        final int osize = this.size;
        for (int i = 0; i < osize;) {
            final Object value = oarray[v];
            final int ohashes_i = ohashes[i];
            result += ohashes_i ^ (value == null ? 0 : value.hashCode());
            i++;
            v += 2;
        }
        return result;
    }
    public final boolean isEmpty() {
        return this.size <= 0;
    }
    public final Object put(Object key, Object value) {
        final int hash;
        final int osize = this.size;
        int index;
        // A null key uses hash 0, which matches the search in indexOfNullKey.
        if (key == null) {
            hash = 0;
            index = indexOfNullKey();
        } else {
            hash = key.hashCode();
            index = indexOfHashedKey(hash, key);
        }
        // For an existing key, only the value slot is overwritten, and the previous value is
        // returned.
        if (index >= 0) {
            index = (index << 1) + 1;
            final Object old = this.array[index];
            this.array[index] = value;
            return old;
        }
        // Turns the negative search result back into the insertion slot that keeps hashes
        // ascending.
        index = ~index;
        final int[] ohashes = this.hashes;
        // Growth steps: fewer than 4 entries grow to 4, 4 to 7 entries grow to 8, and larger sizes
        // grow by half again, so 8 becomes 12 and 12 becomes 18. This only takes effect when the
        // arrays are full.
        final int allocSize = osize >= 8 ?
                osize + (osize >> 1) : osize >= 4 ? 8 : 4;
        if (osize >= ohashes.length) {
            final Object[] oarray = this.array;
            allocArrays(allocSize);
            if (osize != this.size) {
                throw new ConcurrentModificationException();
            }
            if (this.hashes.length > 0) {
                // Copies the whole old pair into the new arrays, then offers the old pair to the
                // pool.
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            freeArrays(ohashes, oarray, osize);
        }
        if (index < osize) {
            // Opens a gap at index by shifting later entries up one place. The shift operator
            // binds more loosely than + and -, so index + 1 << 1 means 2*(index+1) and this.size -
            // index << 1 means 2*(size-index).
            System.arraycopy(this.hashes, index, this.hashes, index + 1, osize - index);
            System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
        }
        // A changed size, or an insertion slot beyond the capacity, means another thread changed
        // the map.
        if ((osize != this.size) || (index >= this.hashes.length)) {
            throw new ConcurrentModificationException();
        }
        // The new entry's hash goes into hashes, and its key and value go into the two interleaved
        // slots.
        this.hashes[index] = hash;
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        this.size += 1;
        return null;
    }
    public final Object putIfAbsent(Object key, Object value) {
        final Object mapValue = getOrDefault(key, null);
        // A key that currently maps to null counts as absent and is overwritten through put, which
        // returns null for it. Otherwise the existing value is returned and the map is unchanged.
        return mapValue == null ? put(key, value) : mapValue;
    }
    public final Object remove(Object key) {
        final int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }
    /**
     * Changes only a key that is already present. null is returned both when the key is absent and
     * when its old value was null.
     */
    public final Object replace(Object key, Object newValue) {
        int index = indexOfKey(key);
        if (index >= 0) {
            index = (index << 1) + 1;
            final Object oldValue = array[index];
            array[index] = newValue;
            return oldValue;
        }
        return null;
    }
    public final int size() {
        return this.size;
    }
    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // The capacity is only a starting size; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            final Object key = this.array[i << 1];
            // A map that contains itself is printed as "(this Map)" instead of calling its
            // toString, which would recurse without end.
            if (key != this) {
                sb.append(key);
            } else {
                sb.append("(this Map)");
            }
            sb.append('=');
            final Object value = this.array[(i << 1) + 1];
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
    /**
     * osize holds an entry index here. The entry is removed only if its stored value is the same
     * object as mValue or equal to it.
     */
    public final boolean remove(Object key, Object mValue) {
        final int osize = indexOfKey(key);
        if (osize >= 0) {
            final Object value = this.array[(osize << 1) + 1];
            if ((mValue == value) || ((mValue != null) && (mValue.equals(value)))) {
                removeAt(osize);
                return true;
            }
        }
        return false;
    }
    /**
     * Swaps in newValue only when the current value is the same object as oldValue or equal to it,
     * and reports whether the swap happened.
     */
    public final boolean replace(Object key, Object oldValue, Object newValue) {
        int nindex = indexOfKey(key);
        if (nindex >= 0) {
            nindex = (nindex << 1) + 1;
            final Object value = array[nindex];
            if ((value == oldValue) || ((oldValue != null) && (oldValue.equals(value)))) {
                final Object oldValue2 = this.array[nindex];
                this.array[nindex] = newValue;
                return true;
            }
        }
        return false;
    }
}
