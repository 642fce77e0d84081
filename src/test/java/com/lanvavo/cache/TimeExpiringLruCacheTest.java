/*
 * Tests TimeExpiringLruCache through an anonymous subclass that sizes each entry by its value's
 * length. The subclass logs every removal callback as "evicted key old new" into a shared list, so
 * eviction order, replacement, explicit removal, expiry and CacheManager-wide invalidation can all
 * be read back as strings. The split-test memory adjustments are pinned before each cache is built
 * and cleared after each test. CacheManager.computeCacheSize is checked for scaled, floored and
 * capped results.
 */
package com.lanvavo.cache;

import static org.junit.Assert.*;

import com.lanvavo.analytics.SplitTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class TimeExpiringLruCacheTest {

  /**
   * Shared by every cache built in one test, so callbacks from several caches interleave in one
   * list. JUnit makes a new test instance per test method, so the list starts empty each time.
   */
  private final List<String> removed = new ArrayList<>();

  private static void setAdjustment(Double factor) {
    SplitTest.CacheAdjustmentOutOfMemory.setValue(factor);
    SplitTest.CacheAdjustmentLowOnMemory.setValue(factor);
    SplitTest.CacheAdjustmentEnoughMemory.setValue(factor);
  }

  private TimeExpiringLruCache<String, String> cache(int size, long expireMillis) {
    // All three memory adjustments get the same factor 1.0, so whichever memory state is read,
    // sizes are left unscaled.
    setAdjustment(1.0);
    return new TimeExpiringLruCache<String, String>(size, 1, expireMillis) {
      @Override
      protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
        removed.add(evicted + " " + key + " " + oldValue + " " + newValue);
      }

      @Override
      protected int sizeOf(String key, String value) {
        return value.length();
      }
    };
  }

  @After
  public void tearDown() {
    // These split-test values outlive the test, so clearing them keeps one test's factors out of
    // the next.
    setAdjustment(null);
  }

  @Test
  public void putGetRemoveTrimAndEvict() {
    TimeExpiringLruCache<String, String> cache = cache(4, 3600000L);
    assertNull(cache.put("a", "aa"));
    assertNull(cache.put("b", "b"));
    assertEquals("aa", cache.get("a"));
    // Sizes count characters: "aa" plus "b" fill 3 of 4. Replacing "b" with "bb" returns the old
    // value, reports a removal with evicted=false, and brings the total to exactly 4.
    assertEquals("b", cache.put("b", "bb"));
    assertEquals("[false b b bb]", removed.toString());
    // "a" was read last, so the least recently used "b" goes first.
    cache.get("a");
    // Adding "c" makes the total 5, over the limit of 4. Only "bb" is evicted, leaving "aa" and
    // "c" at 3.
    cache.put("c", "c");
    assertEquals("true b bb null", removed.get(1));
    assertEquals("aa", cache.remove("a"));
    assertEquals("false a aa null", removed.get(2));
    // Removing an absent key returns null and fires no callback, which is why evictAll's entries
    // start at index 3.
    assertNull(cache.remove("a"));
    cache.put("d", "d");
    // evictAll removes the remaining entries least recently used first, c then d, each flagged as
    // evicted.
    cache.evictAll();
    assertEquals(List.of("true c c null", "true d d null"), removed.subList(3, 5));
    assertNull(cache.get("c"));
    assertThrows(NullPointerException.class, () -> cache.put("e", null));
    assertThrows(IllegalArgumentException.class, () -> new TimeExpiringLruCache<String, String>(0, 1, 1));
  }

  @Test
  public void expiredEntryIsRemovedOnGet() {
    // With an expiry of 0 ms the entry is already stale on the next get. The get returns null and
    // reports the removal with evicted=false.
    TimeExpiringLruCache<String, String> cache = cache(10, 0);
    cache.put("a", "x");
    assertNull(cache.get("a"));
    assertEquals("[false a x null]", removed.toString());
  }

  @Test
  public void managerInvalidatesAllAndBoundsSizes() {
    TimeExpiringLruCache<String, String> first = cache(10, 3600000L), second = cache(10, 3600000L);
    first.put("a", "x");
    second.put("b", "y");
    // CacheManager reaches both caches without being handed them, so building a cache must
    // register it. Invalidation reports each entry as evicted: here first's entry, then second's.
    CacheManager.invalidateAll();
    assertNull(first.get("a"));
    assertNull(second.get("b"));
    assertEquals(List.of("true a x null", "true b y null"), removed);

    // With factor 1.0, 1000 comes back unchanged. With 0.35 it scales to 350, while 10 would scale
    // to 3.5 and is raised to 20 for a second argument of 200. With 10.0 the result stops at 4000
    // instead of 10000.
    assertEquals(1000, CacheManager.computeCacheSize(1000, 200));
    setAdjustment(0.35);
    assertEquals(350, CacheManager.computeCacheSize(1000, 200));
    assertEquals(20, CacheManager.computeCacheSize(10, 200));
    setAdjustment(10.0);
    assertEquals(4000, CacheManager.computeCacheSize(1000, 200));
  }
}
