/*
 * Static registry of analytics backends and shared event properties. Loading the class registers a
 * MixpanelService and records the OS name and client version as properties. setConsent and
 * setDebugMode forward the same value to each service registered by that time, so a service added
 * later only gets the next change.
 */
package com.lanvavo.analytics;

import com.lanvavo.util.Util;
import com.lanvavo.util.UtilLight;
import com.mixpanel.mixpanelapi.MixpanelService;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class Analytics {

    /**
     * A set, so adding the same service instance twice keeps one entry and it gets each change
     * once.
     */
    private static final Set<AnalyticsService> services = new HashSet<>();
    private static final EventProperties properties = new EventProperties();
    private static final Random random = new Random();
    private static volatile String cachedAppId;
    private static volatile String cachedClientId;
    private static final Set<String> knownKeys = new HashSet<>();
    private static final Object lock = new Object();

    static {
        addService(new MixpanelService());
        addProperty("OS version", System.getProperty("os.name", ""));
        addProperty("Client version", UtilLight.getVersion(Analytics.class));
    }

    public static void addProperty(String key, String value) {
        // Blank values are dropped instead of stored, so addProperty("OS version", "") leaves the
        // map without that key and keeps any earlier value.
        if (!Util.isBlank(value)) {
            properties.add(key, value);
        }
    }

    public static void addService(AnalyticsService s) {
        services.add(s);
    }

    public static void setConsent(boolean consent) {
        for (AnalyticsService s : services) {
            s.setConsent(consent);
        }
    }

    public static void setDebugMode(boolean debug) {
        for (AnalyticsService s : services) {
            s.setDebugMode(debug);
        }
    }
}
