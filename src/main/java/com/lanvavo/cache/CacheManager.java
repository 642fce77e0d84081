/*
 * Keeps a static registry of caches so they can all be cleared together, and derives cache
 * capacities from the platform's network setting and current memory pressure. A
 * TimeExpiringLruCache adds itself through register when constructed and calls computeCacheSize on
 * every put. invalidateAll invalidates each Guava cache in caches and evicts each registered
 * expiring cache while holding one shared lock.
 */
package com.lanvavo.cache;

import com.lanvavo.analytics.SplitTest;
import com.lanvavo.logging.Logger;
import com.lanvavo.platform.Platform;
import com.lanvavo.util.OutOfMemoryTracker;
import com.lanvavo.util.Util;
import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    private static final List<Cache> caches = new ArrayList<>();
    private static final List<TimeExpiringLruCache> expiringCaches = new ArrayList<>();
    private static final Object lock = new Object();

    public static void register(TimeExpiringLruCache cache) {
        synchronized (lock){
            expiringCaches.add(cache);
        }
    }

    /**
     * Any Throwable is logged, not rethrown, and it ends both loops, so caches after the failing
     * one keep their entries.
     */
    public static void invalidateAll() {
        try {
            synchronized (lock) {
                for (final Cache cache : caches) {
                    cache.invalidateAll();
                }
                for (TimeExpiringLruCache expiringCache : expiringCaches) {
                    expiringCache.evictAll();
                }
            }
        } catch (final Throwable throwable) {
            Logger.error("Error while invalidating all caches. ", throwable);
        }
    }

    /**
     * Picks the network or non-network default and scales it by a split-test factor chosen by
     * memory state: GC due first, then low memory, else enough memory. The rounded product goes to
     * Util.clampInt with max(networkSize/10, 1) and min(nonNetworkSize*4, 1e9). For defaults 100
     * and 50 those two bounds are 5 and 400.
     */
    public static int computeCacheSize(final int defaultNonNetworkSize, final int defaultNetworkSize) {
        int defaultCacheSize = defaultNonNetworkSize;
        if (Platform.getInstance().isNetworkPath()) {
            defaultCacheSize = defaultNetworkSize;
        }

        int adjustedCacheSize;
        if (OutOfMemoryTracker.isGcDue()) {
            adjustedCacheSize = (int) Math.round((Double) SplitTest.CacheAdjustmentOutOfMemory.getValueOrMiddleDefault() * defaultCacheSize);
        } else if (OutOfMemoryTracker.isLowOnMemory()) {
            adjustedCacheSize = (int) Math.round((Double) SplitTest.CacheAdjustmentLowOnMemory.getValueOrMiddleDefault() * defaultCacheSize);
        } else {
            adjustedCacheSize = (int) Math.round((Double) SplitTest.CacheAdjustmentEnoughMemory.getValueOrMiddleDefault() * defaultCacheSize);
        }

        return Util.clampInt(adjustedCacheSize, Math.max(defaultNetworkSize / 10, 1), Math.min(defaultNonNetworkSize * 4, 1000000000));
    }
}
