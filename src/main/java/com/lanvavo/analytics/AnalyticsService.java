/*
 * Contract each backend implements so Analytics can forward consent and debug-mode changes to it.
 */
package com.lanvavo.analytics;

public interface AnalyticsService {

    void setConsent(boolean consent);

    void setDebugMode(boolean debugMode);
}
