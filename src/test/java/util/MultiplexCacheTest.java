/*
 * Checks MultiplexCache lending: items go out once each in insertion order, come back through
 * resetData, and nothing is lent after release.
 */
package util;

import org.junit.Test;

import static org.junit.Assert.*;

public class MultiplexCacheTest {

    @Test
    public void lendAndTakeBack() {
        MultiplexCache<StringBuilder> cache = new MultiplexCache<>();
        StringBuilder a = new StringBuilder("a");
        StringBuilder b = new StringBuilder("b");
        cache.addData(a);
        cache.addData(b);
        cache.addData(a);   //已存在, 不重复加入

        assertSame(a, cache.getCanUseData());
        assertSame(b, cache.getCanUseData());
        // Once both items are out the cache returns null, and getCanUseCount reports the 2 lent
        // items.
        assertNull(cache.getCanUseData());
        assertEquals(2, cache.getCanUseCount());

        // resetData gives a back, so the count falls to 1 and a is lent again.
        cache.resetData(a);
        assertEquals(1, cache.getCanUseCount());
        assertSame(a, cache.getCanUseData());
        assertEquals("MultiplexCache{popIndex=1, isRelease=false, itemCache size =2 [useCount = 2] }", cache.toString());

        cache.release();
        cache.addData(a);
        assertNull(cache.getCanUseData());
        assertEquals(0, cache.getCanUseCount());
    }
}
