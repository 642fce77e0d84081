/*
 * Judges memory pressure from free heap against two SplitTest thresholds and remembers when a
 * forced collection last ran. recordGc stamps the time, invalidates CacheManager and calls
 * System.gc. isLowOnMemory reports low when free memory is under the absolute threshold, or when
 * the used share exceeds one minus the percent threshold. Otherwise it defers to isGcDue.
 */
package com.lanvavo.util;

import com.lanvavo.analytics.SplitTest;
import com.lanvavo.cache.CacheManager;

public class OutOfMemoryTracker {

    /**
     * -1 until recordGc first runs.
     */
    private static long lastGcNanos = -1L;

    public static void recordGc() {
        lastGcNanos = System.nanoTime();
        CacheManager.invalidateAll();
        System.gc();
    }

    public static boolean isLowOnMemory() {
        Runtime rt = Runtime.getRuntime();
        long free = rt.freeMemory();
        if (free >= 0) {
            // Absolute limit
            if (free < (Double) SplitTest.LowOnMemoryThresholdMegaBytes.getValueOrMiddleDefault()) {
                return true;
            }

            // Relative limit: low when less than the threshold share of the heap is free
            long total = rt.totalMemory();
            // Guards the division; example: 100 free of 1000 total gives inUse 0.9, which counts
            // as low when the percent threshold is 0.2, since 0.9 exceeds 0.8.
            if (total > 0L) {
                double inUse = 1.0 - (double) free / total;
                if (inUse > 1.0 - (Double) SplitTest.LowOnMemoryThresholdPercent.getValueOrMiddleDefault()) {
                    return true;
                }
            }
        }

        return isGcDue();
    }

    public static boolean isGcDue() {
        return !Util.isExpired(lastGcNanos, true, 3600000L);
    }

}
