/*
 * Abstract base for analytics services that holds a per-instance limit fixed at construction, plus
 * case-insensitive key sets shared by all subclasses and filled once when the class loads.
 */
package com.lanvavo.android.common.analytics;

import com.lanvavo.analytics.AnalyticsService;
import com.lanvavo.util.CaseInsensitiveSet;

import java.util.HashSet;

public abstract class SizeLimitedAnalyticsService<T> implements AnalyticsService {

    private static final CaseInsensitiveSet nodeIdKeys = new CaseInsensitiveSet(1);
    private static final CaseInsensitiveSet versionKeys;

    static {
        // Filled in the static block so the sets are complete before any subclass instance is
        // created.
        nodeIdKeys.addIgnoreCase("NodeID");
        versionKeys = new CaseInsensitiveSet(1);
        versionKeys.addIgnoreCase("OS Version");
        versionKeys.addIgnoreCase("Client Version");
    }

    /**
     * Set once by the subclass constructor; FabricAnalyticsService passes 20.
     */
    private final int limit;
    /**
     * Kept per instance, unlike the static key sets.
     */
    private final HashSet<String> seenKeys = new HashSet<>();

    public SizeLimitedAnalyticsService(int limit) {
        this.limit = limit;
    }

}
