// Stand-in for the Mixpanel analytics service that Analytics registers. It keeps the consent and
// debug mode it is given and sends nothing over the network.
package com.mixpanel.mixpanelapi;

import com.lanvavo.analytics.AnalyticsService;

public class MixpanelService implements AnalyticsService {
    private volatile boolean consent;
    private volatile boolean debugMode;

    @Override
    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
