/*
 * Checks ArrayMap against a HashMap fed the same calls, then separately checks keys whose hash
 * codes collide.
 */
package lordetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ArrayMapTest {

    @Test
    public void keepsMappingsLikeAMap() {
        ArrayMap map = new ArrayMap();
        Map<Object, Object> expected = new HashMap<>();
        for (int i = 0; i < 40; i++) {
            // Since 7919 and 40 share no factor, i * 7919 % 40 hits each remainder once for i from
            // 0 to 39, giving 40 distinct keys in scrambled order; i = 1 gives key39.
            assertNull(map.put("key" + (i * 7919 % 40), i));
            expected.put("key" + (i * 7919 % 40), i);
        }
        assertEquals(40, map.size());
        // put on an existing key returns the old value, here 37, the i that made key3 (37 * 39 =
        // 1443, remainder 3).
        assertEquals(expected.put("key3", "three"), map.put("key3", "three"));
        assertEquals("three", map.get("key3"));
        assertTrue(map.equals(expected));

        for (int i = 0; i < 30; i++) {
            map.remove("key" + i);
            expected.remove("key" + i);
        }
        // Removing key0 to key29 leaves key30 to key39, so key5 is absent.
        assertEquals(10, map.size());
        assertNull(map.get("key5"));
        assertTrue(map.equals(expected));
        map.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void tellsApartKeysWithTheSameHashAndTheNullKey() {
        ArrayMap map = new ArrayMap();
        // "Aa" and "BB" share one hash code, so does the null key with "" (both 0)
        map.put("Aa", 1);
        map.put("BB", 2);
        map.put(null, 3);
        map.put("", 4);
        assertEquals(1, map.get("Aa"));
        assertEquals(2, map.get("BB"));
        assertEquals(3, map.get(null));
        assertEquals(4, map.get(""));
        assertFalse(map.containsKey("C#"));
        map.remove("Aa");
        assertEquals(2, map.get("BB"));
        assertFalse(map.containsKey("Aa"));
    }
}
