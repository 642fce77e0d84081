/*
 * Size-bounded map where each value carries an absolute expiry time in System.nanoTime units; get
 * drops a stale entry and returns null. Because the map is ordered by access, trimming removes the
 * least recently read or written entries first. Every put asks CacheManager for the current
 * capacity, which can shrink under memory pressure, and evicts until the summed sizes fit. Map and
 * size changes happen under one lock, and entryRemoved callbacks run after it is released.
 */
package com.lanvavo.cache;

import com.lanvavo.util.Pair;
import com.lanvavo.util.Util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simplified version of LruCache which also supports time-based expiration.
 * Entries expire after a fixed time; subclasses may override sizeOf() and entryRemoved().
 * Internally uses a LinkedHashMap in access order.
 */
@SuppressWarnings("WeakerAccess")
public class TimeExpiringLruCache<K, V> {

    private final LinkedHashMap<K, Pair<V, Long>> map;
    private final Object lock = new Object();
    private final int defaultMaxSize;
    private final int networkMaxSize;  // Also used to derive the minimum size
    /**
     * The lifetime is converted once so it can be added directly to System.nanoTime().
     */
    private final long expireAfterNanos;
    /**
     * Sum of sizeOf over all entries, updated on every insert and removal under lock.
     */
    private int currentSize;
    /**
     * Capacity used by the latest trim; it is -1 until the first put.
     */
    private int targetSize = -1;

    /**
     * Only defaultMaxSize is validated. networkMaxSize is passed to computeCacheSize as the network
     * size.
     */
    public TimeExpiringLruCache(final int defaultMaxSize, final int networkMaxSize, long expireAfterMillis) {
        if (defaultMaxSize <= 0) {
            throw new IllegalArgumentException("maxDefaultSize <= 0");
        }
        this.defaultMaxSize = defaultMaxSize;
        this.networkMaxSize = networkMaxSize;
        this.expireAfterNanos = Util.millisToNanos(expireAfterMillis);
        // Passing true as the third argument gives access order, so get and put move an entry to
        // the tail and the head is the eldest.
        this.map = new LinkedHashMap<K, Pair<V, Long>>(32, 0.75f, true);
        // The static registry keeps a reference to every instance, so CacheManager.invalidateAll
        // can evict it.
        CacheManager.register(this);
    }


    private Pair<V, Long> putEntry(K key, V value) {
        // Expiry is fixed at write time; reads never extend it.
        long expiryTimeNanos = System.nanoTime() + expireAfterNanos;
        return map.put(key, new Pair<>(value, expiryTimeNanos));
    }

    public V get(K key) {
        Pair<V, Long> expired = null;
        synchronized (lock) {
            Pair<V, Long> pair = map.get(key);
            if (pair != null) {
                long expiryTimeNanos = pair.getSecond();
                if (expiryTimeNanos > System.nanoTime()) {
                    return pair.getFirst();
                }
                // The expired entry is removed under the lock that found it, so a fresh value put
                // meanwhile stays; entryRemoved runs unlocked.
                map.remove(key);
                currentSize -= safeSizeOf(key, pair.getFirst());
                expired = pair;
            }
        }
        if (expired != null) {
            entryRemoved(false, key, expired.getFirst(), null);
        }
        return null;
    }

    @SuppressWarnings("UnusedReturnValue")
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        Pair<V, Long> previous;
        synchronized (lock) {
            // The new size is added before the replaced one is subtracted: replacing a size-3
            // value with a size-5 value nets +2.
            currentSize += safeSizeOf(key, value);
            previous = putEntry(key, value);
            if (previous != null) {
                currentSize -= safeSizeOf(key, previous.getFirst());
            }
        }

        // Runs outside the lock on every put, and can evict the new entry itself when it alone
        // exceeds the capacity.
        trimCache();

        if (previous != null) {
            V oldValue = previous.getFirst();
            entryRemoved(false, key, oldValue, value);
            return oldValue;
        } else {
            return null;
        }
    }

    private void trimCache() {
        targetSize = CacheManager.computeCacheSize(defaultMaxSize, networkMaxSize);
        trimToSize(targetSize);
    }

    /**
     * Removes entries from the head, one per lock hold, until the total is at most maxSize. Each
     * removal is reported with evicted=true after the lock is released.
     */
    private void trimToSize(final int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (lock) {
                // A negative total, or a non-zero total with an empty map, means sizeOf gave
                // different sizes for the same entry.
                if ((currentSize >= 0) && (!map.isEmpty() || (currentSize == 0))) {
                } else {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                // With maxSize -1 no total fits, so the loop ends only when the map is empty.
                if ((currentSize <= maxSize) || (map.isEmpty())) {
                    break;
                }

                Iterator<Map.Entry<K, Pair<V, Long>>> iterator = map.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<K, Pair<V, Long>> next = iterator.next();
                    if (next == null) {
                        break;
                    }
                    key = next.getKey();
                    value = next.getValue().getFirst();
                    map.remove(key);
                    currentSize -= safeSizeOf(key, value);
                } else {
                    break;
                }
            }

            entryRemoved(true, key, value, null);
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        Pair<V, Long> previous;
        synchronized (lock) {
            previous = map.remove(key);
            if (previous != null) {
                currentSize -= safeSizeOf(key, previous.getFirst());
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous.getFirst(), null);
            return previous.getFirst();
        }

        return null;
    }

    /**
     * Every size change passes through here, so a negative sizeOf fails at once.
     */
    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    public final void evictAll() {
        trimToSize(-1);
    }

    @SuppressWarnings("unused")
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        // To be overriden
    }

    /**
     * Counts each entry as 1, so capacities are entry counts unless overridden; an override must
     * return the same size for an entry each time.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }
}
